package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.broker.serialization.support.DefaultResponseMetadata;
import com.huawei.fitframework.serialization.ByteSerializer;

/**
 * 表示服务响应的元数据对象。
 */
public interface ResponseMetadata {
    /**
     * 获取服务响应的版本号。
     *
     * @return 表示响应的版本号的 {@code short}。
     */
    short getVersion();

    /**
     * 获取响应数据格式的编号。
     *
     * @return 表示数据格式的编号的 {@code byte}。
     */
    byte getDataFormat();

    /**
     * 获取响应码，{@code 0} 表示成功。
     *
     * @return 表示响应码的 {@code int}。
     */
    int getCode();

    /**
     * 获取响应消息。
     *
     * @return 表示响应消息的 {@link String}。
     */
    String getMessage();

    /**
     * 判断失败的原因是否为可降级的异常。
     *
     * @return 若为可降级的异常，则为 {@code true}，否则为 {@code false}。
     */
    boolean isDegradationException();

    /**
     * 获取附带元数据。
     *
     * @return 表示附带元数据的 {@link TagLengthValues}。
     */
    TagLengthValues getTagValues();

    /**
     * 获取 {@link ResponseMetadata} 的构建器。
     *
     * @return 表示 {@link ResponseMetadata} 的构建器的 {@link ResponseMetadata.Builder}。
     */
    static ResponseMetadata.Builder builder() {
        return new DefaultResponseMetadata.Builder();
    }

    /**
     * 获取 {@link ResponseMetadata} 对应的序列化器。
     *
     * @return 表示 {@link ResponseMetadata} 序列化器的 {@link ByteSerializer}。
     */
    static ByteSerializer<ResponseMetadata> serializer() {
        return DefaultResponseMetadata.Serializer.INSTANCE;
    }

    /**
     * 序列化元数据，形成字节数组。
     *
     * @return 表示响应元数据序列化后字节数组的 {@code byte[]}。
     * @throws IllegalStateException 当序列化失败时。
     */
    default byte[] serialize() {
        return ByteSerializer.serialize2Bytes(serializer(), this);
    }

    /**
     * 反序列化字节数组，构造 {@link ResponseMetadata} 的实例。
     *
     * @param bytes 表示响应元数据字节数组的 {@code byte[]}。
     * @return 表示反序列化所得实例的 {@link ResponseMetadata}。
     * @throws IllegalStateException 当反序列化失败时。
     */
    static ResponseMetadata deserialize(byte[] bytes) {
        return ByteSerializer.deserialize(serializer(), bytes);
    }

    /**
     * 表示 {@link ResponseMetadata} 的构建器。
     */
    interface Builder {
        /**
         * 设置服务响应的版本号。
         *
         * @param version 表示响应的版本号的 {@code short}。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setVersion(short version);

        /**
         * 设置响应的数据格式。
         *
         * @param dataFormat 表示数据格式的 {@code byte}。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setDataFormat(byte dataFormat);

        /**
         * 设置响应码。
         *
         * @param code 表示响应码的 {@code int}。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setCode(int code);

        /**
         * 设置响应消息。
         *
         * @param message 表示响应消息的 {@link String}。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setMessage(String message);

        /**
         * 设置失败的原因是否为可降级的异常。
         *
         * @param degradationException 表示是否为可降级的异常的 {@code boolean}。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setDegradationException(boolean degradationException);

        /**
         * 设置附带元数据。
         *
         * @param tagValues 表示附带元数据的 {@link TagLengthValues}，为 {@code null} 时使用空的附带元数据。
         * @return 表示当前构建器的 {@link ResponseMetadata.Builder}。
         */
        ResponseMetadata.Builder setTagValues(TagLengthValues tagValues);

        /**
         * 构造 {@link ResponseMetadata} 的实例。
         *
         * @return 新构建的 {@link ResponseMetadata} 的实例。
         */
        ResponseMetadata build();
    }
}
