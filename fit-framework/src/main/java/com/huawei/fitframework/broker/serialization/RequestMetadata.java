package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.broker.serialization.support.DefaultRequestMetadata;
import com.huawei.fitframework.serialization.ByteSerializer;

/**
 * 表示服务请求的元数据对象。
 */
public interface RequestMetadata {
    /**
     * 本 fit-service 协议的当前版本值。
     */
    short CURRENT_VERSION = 2;

    /**
     * 获取服务请求的版本号。
     *
     * @return 表示请求的版本号的 {@code short}。
     */
    short getVersion();

    /**
     * 获取数据格式的编号。
     * <p>
     *     数据格式定义了请求时的序列化格式。
     * </p>
     *
     * @return 表示数据格式的编号的 {@code byte}。
     */
    byte getDataFormat();

    /**
     * 获取泛服务的版本信息。
     *
     * @return 表示泛服务的版本信息的 {@link GenericVersion}。
     */
    GenericVersion getGenericVersion();

    /**
     * 获取泛服务的唯一标识。
     *
     * @return 表示泛服务的唯一标志的 {@link String}。
     */
    String getGenericId();

    /**
     * 获取服务提供者的唯一标识。
     *
     * @return 表示服务提供者的唯一标识的 {@link String}。
     */
    String getFitId();

    /**
     * 获取附带元数据。
     * <p>
     * 附带数据使用<em>标签-长度-内容</em>的格式组织信息。
     * </p>
     *
     * @return 表示附带元数据的 {@link TagLengthValues}。
     */
    TagLengthValues getTagValues();

    /**
     * 获取 {@link RequestMetadata} 的构建器。
     *
     * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
     */
    static RequestMetadata.Builder builder() {
        // With no source, the version and data format start at 0, not CURRENT_VERSION. The ids and
        // the generic version start as null, and the tag values start empty, so callers must set
        // them.
        return builder(null);
    }

    /**
     * 使用已有 {@link RequestMetadata} 实例中的数据来填充 {@link RequestMetadata.Builder}。
     *
     * @param metadata 表示数据来源的 {@link RequestMetadata}。
     * @return 表示填充了数据的 {@link RequestMetadata} 的构建器的
     *     {@link RequestMetadata.Builder}。
     */
    static RequestMetadata.Builder builder(RequestMetadata metadata) {
        // The builder holds the source's GenericVersion and TagLengthValues references, not copies
        // of them.
        return new DefaultRequestMetadata.Builder(metadata);
    }

    /**
     * 创建当前实例 {@link RequestMetadata} 的构建器，并使用当前实例中的数据来填充它。
     *
     * @return 表示填充了数据的 {@link RequestMetadata.Builder}。
     */
    default RequestMetadata.Builder copy() {
        // For a DefaultRequestMetadata source, addTag on the returned builder writes into the same
        // TagLengthValues that this instance returns. This instance then sees the new tag too.
        return builder(this);
    }

    /**
     * 获取 {@link RequestMetadata} 对应的序列化器。
     *
     * @return 表示 {@link RequestMetadata} 序列化器的 {@link ByteSerializer}。
     */
    static ByteSerializer<RequestMetadata> serializer() {
        return DefaultRequestMetadata.Serializer.INSTANCE;
    }

    /**
     * 序列化元数据，形成字节数组。
     *
     * @return 表示请求元数据序列化后字节数组的 {@code byte[]}。
     * @throws IllegalStateException 当序列化失败时。
     */
    default byte[] serialize() {
        // The generic version and fitId must be non-null here, because the serializer dereferences
        // both while writing.
        return ByteSerializer.serialize2Bytes(serializer(), this);
    }

    /**
     * 反序列化字节数组，构造 {@link RequestMetadata} 的实例。
     *
     * @param bytes 表示请求元数据字节数组的 {@code byte[]}。
     * @return 表示反序列化所得实例的 {@link RequestMetadata}。
     * @throws IllegalStateException 当反序列化失败时。
     */
    static RequestMetadata deserialize(byte[] bytes) {
        // The bytes must follow the exact field order and widths written by serialize(); otherwise
        // later fields are read from the wrong offsets.
        return ByteSerializer.deserialize(serializer(), bytes);
    }

    /**
     * 表示 {@link RequestMetadata} 的构建器。
     */
    interface Builder {
        /**
         * 设置服务请求的版本号。
         *
         * @param version 表示请求的版本号的 {@code short}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setVersion(short version);

        /**
         * 设置请求的数据格式。
         * <p>
         *     数据格式是在服务请求时对所传递数据所采用序列化手段的编号。
         * </p>
         *
         * @param dataFormat 表示数据格式的 {@code byte}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setDataFormat(byte dataFormat);

        /**
         * 设置泛服务的版本信息。
         *
         * @param genericVersion 表示泛服务版本信息的 {@link GenericVersion}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setGenericVersion(GenericVersion genericVersion);

        /**
         * 设置泛服务的唯一标识。
         *
         * @param genericId 表示泛服务的唯一标识的 {@link String}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setGenericId(String genericId);

        /**
         * 设置服务提供者的唯一标识。
         *
         * @param fitId 表示服务提供者的唯一标识的 {@link String}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setFitId(String fitId);

        /**
         * 设置服务请求的附带元数据。
         *
         * @param tagValues 表示附带元数据的 {@link TagLengthValues}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder setTagLengthValues(TagLengthValues tagValues);

        /**
         * 向请求的附带元数据中增加条目。
         *
         * @param tag 表示新增条目的标签的 {@code int}。
         * @param content 表示新增条目的内容的 {@code byte[]}。
         * @return 表示 {@link RequestMetadata} 的构建器的 {@link RequestMetadata.Builder}。
         */
        RequestMetadata.Builder addTag(int tag, byte[] content);

        /**
         * 构造 {@link RequestMetadata} 的实例。
         *
         * @return 新构建的 {@link RequestMetadata} 的实例。
         */
        RequestMetadata build();
    }
}
