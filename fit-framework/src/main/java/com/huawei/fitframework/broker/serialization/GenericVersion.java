package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.broker.serialization.support.DefaultGenericVersion;
import com.huawei.fitframework.serialization.ByteSerializer;

/**
 * 表示泛服务的版本信息。
 */
public interface GenericVersion {
    /**
     * 获取主版本号。
     *
     * @return 表示主版本号的 {@code byte} 类型数据。
     */
    byte getMajor();

    /**
     * 获取副版本号。
     *
     * @return 表示副版本号的 {@code byte} 类型数据。
     */
    byte getMinor();

    /**
     * 获取修订版本号。
     *
     * @return 表示修订版本号的 {@code byte} 类型数据。
     */
    byte getRevision();

    /**
     * 获取 {@link GenericVersion.Builder} 的实例。
     *
     * @return 表示 {@link GenericVersion.Builder} 实例的 {@link GenericVersion.Builder}。
     */
    static GenericVersion.Builder builder() {
        // Passing null leaves major, minor and revision at zero, so a builder that is built
        // unchanged yields version 0.0.0.
        return builder(null);
    }

    /**
     * 使用已有 {@link GenericVersion} 实例中的数据来填充 {@link GenericVersion.Builder}。
     *
     * @param another 表示数据来源的 {@link GenericVersion}。
     * @return 表示初始化了数据的 {@link GenericVersion.Builder} 的
     *     {@link GenericVersion.Builder}。
     */
    static GenericVersion.Builder builder(GenericVersion another) {
        // The builder takes the three numbers from the source once. Later builder changes never
        // affect the source.
        return new DefaultGenericVersion.Builder(another);
    }

    /**
     * 基于当前对象创建 {@link GenericVersion.Builder}。
     *
     * @return 表示基于当前实例拷贝的 {@link GenericVersion.Builder}。
     */
    default GenericVersion.Builder copy() {
        // The result is a separate builder. Setting fields on it and building creates a new
        // version and leaves this one unchanged.
        return builder(this);
    }

    /**
     * 获取 {@link GenericVersion} 对应的序列化器。
     *
     * @return 表示 {@link GenericVersion} 序列化器的 {@link ByteSerializer}。
     */
    static ByteSerializer<GenericVersion> serializer() {
        // One shared serializer is returned. It keeps no per-call state, so concurrent callers can
        // use it.
        return DefaultGenericVersion.Serializer.INSTANCE;
    }

    /**
     * 表示 {@link GenericVersion} 的构建器。
     */
    interface Builder {
        /**
         * 设置主版本号。
         *
         * @param major 表示主版本号的 {@code byte}。
         * @return 表示 {@link GenericVersion} 的 {@link GenericVersion.Builder} 的
         *     {@link GenericVersion.Builder}。
         */
        GenericVersion.Builder setMajor(byte major);

        /**
         * 设置副版本号。
         *
         * @param minor 表示副版本号的 {@code byte}。
         * @return 表示 {@link GenericVersion} 的 {@link GenericVersion.Builder} 的
         *     {@link GenericVersion.Builder}。
         */
        GenericVersion.Builder setMinor(byte minor);

        /**
         * 设置修订版本号。
         *
         * @param revision 表示修订版本号的 {@code byte}。
         * @return 表示 {@link GenericVersion} 的 {@link GenericVersion.Builder} 的
         *     {@link GenericVersion.Builder}。
         */
        GenericVersion.Builder setRevision(byte revision);

        /**
         * 构建 {@link GenericVersion} 的实例。
         *
         * @return 表示 {@link GenericVersion} 的实例的 {@link GenericVersion}。
         */
        GenericVersion build();
    }
}
