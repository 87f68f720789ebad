/*
 * Holds an immutable three-byte version and gives it a builder and a byte serializer. The builder
 * collects major, minor and revision, either from another GenericVersion or from zero, and build
 * passes them to the private all-args constructor. The serializer writes the three fields in the
 * order major, minor, revision and reads them back one byte each through a fresh builder. hashCode
 * reuses that serializer, so hashing and equality depend on the same three values.
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.core.common.util.Convert;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.serialization.ByteSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 为 {@link GenericVersion} 提供默认实现。
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public class DefaultGenericVersion implements GenericVersion {
    /**
     * The fields keep the raw signed byte; only toString turns them into unsigned numbers.
     */
    private final byte major;
    private final byte minor;
    private final byte revision;

    @Override
    public String toString() {
        // Each part is widened with Byte.toUnsignedInt, so a stored byte of -1 prints as 255;
        // major 1, minor (byte) 200 and revision 0 give "1.200.0".
        return StringUtils.format("{0}.{1}.{2}",
                Byte.toUnsignedInt(getMajor()),
                Byte.toUnsignedInt(getMinor()),
                Byte.toUnsignedInt(getRevision()));
    }

    @Override
    public int hashCode() {
        // Hashes the serialized bytes, which hold only major, minor and revision, so versions that
        // are equal under equals also get the same hash.
        return Arrays.hashCode(ByteSerializer.serialize2Bytes(GenericVersion.serializer(), this));
    }

    /**
     * Any GenericVersion implementation can compare equal here. The result depends only on the
     * major, minor and revision values.
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof GenericVersion) {
            GenericVersion that = (GenericVersion) another;
            return this.major == that.getMajor() && this.minor == that.getMinor()
                    && this.revision == that.getRevision();
        } else {
            return false;
        }
    }

    /**
     * {@link GenericVersion} 的默认序列化器。
     *
     * @see ByteSerializer
     */
    public static class Serializer implements ByteSerializer<GenericVersion> {
        /**
         * {@link DefaultGenericVersion.Serializer} 的静态单例。
         */
        public final static Serializer INSTANCE = new Serializer();

        /**
         * The write order here is the wire order, and deserialize reads major, minor, revision in
         * that same order, so the two methods must change together.
         */
        @Override
        public void serialize(GenericVersion version, OutputStream out) throws IOException {
            out.write(Convert.toBytes(version.getMajor()));
            out.write(Convert.toBytes(version.getMinor()));
            out.write(Convert.toBytes(version.getRevision()));
        }

        @Override
        public GenericVersion deserialize(InputStream in) throws IOException {
            // Reads exactly one byte per field, three in all, and builds a new instance from them.
            return GenericVersion.builder()
                    .setMajor(Convert.toByte(IoUtils.read(in, 1)))
                    .setMinor(Convert.toByte(IoUtils.read(in, 1)))
                    .setRevision(Convert.toByte(IoUtils.read(in, 1)))
                    .build();
        }
    }

    /**
     * {@link GenericVersion} 的默认构建器。
     *
     * @see GenericVersion.Builder
     */
    public static final class Builder implements GenericVersion.Builder {
        /**
         * The fields default to zero, so a builder made from null and built without setters yields
         * version 0.0.0.
         */
        private byte major;
        private byte minor;
        private byte revision;

        /**
         * 使用已有的 {@link GenericVersion} 来初始化 {@link DefaultGenericVersion.Builder}。
         *
         * @param another 表示泛服务版本信息的 {@link GenericVersion}。
         */
        public Builder(GenericVersion another) {
            // A null source leaves all three fields at zero instead of failing.
            if (another != null) {
                this.major = another.getMajor();
                this.minor = another.getMinor();
                this.revision = another.getRevision();
            }
        }

        /**
         * Each setter overwrites its field and returns this for chaining; if a setter is called
         * twice, the last value is kept.
         */
        @Override
        public DefaultGenericVersion.Builder setMajor(byte major) {
            this.major = major;
            return this;
        }

        @Override
        public DefaultGenericVersion.Builder setMinor(byte minor) {
            this.minor = minor;
            return this;
        }

        @Override
        public DefaultGenericVersion.Builder setRevision(byte revision) {
            this.revision = revision;
            return this;
        }

        @Override
        public GenericVersion build() {
            // Each call makes a new immutable instance, so reusing or changing the builder
            // afterwards does not affect versions built earlier.
            return new DefaultGenericVersion(this.major, this.minor, this.revision);
        }
    }
}
