/*
 * Holds an immutable request header (protocol version, data format code, generic version, generic
 * id, fitId and tag-length-value extras) and maps it to and from bytes. The builder gathers the
 * fields, seeded from an existing metadata or empty, and keeps a non-null TLV container so addTag
 * can write into it. The serializer writes the fields in one fixed order, and the deserializer
 * reads them back in that order, using a fixed 16-byte generic id and a length-prefixed fitId.
 * hashCode and equals both work on that serialized form.
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.core.common.util.Convert;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.serialization.ByteSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * 为 {@link RequestMetadata} 提供默认实现。
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@ToString
public class DefaultRequestMetadata implements RequestMetadata {
    private final short version;
    private final byte dataFormat;
    /**
     * Not checked for null here; serialization passes it straight to the GenericVersion
     * serializer, which calls getMajor on it.
     */
    private final GenericVersion genericVersion;
    private final String genericId;
    private final String fitId;
    private final TagLengthValues tagValues;

    @Override
    public int hashCode() {
        // Runs a full serialization on every call, so it costs as much as serialize() and fails
        // wherever serialization fails, for example when fitId is null.
        return Arrays.hashCode(serialize());
    }

    /**
     * Equality compares the serialized bytes of both sides.
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof RequestMetadata) {
            // Compares equal to any RequestMetadata whose serialize() yields the same bytes,
            // whatever its class.
            return Arrays.equals(this.serialize(), ((RequestMetadata) another).serialize());
        } else {
            return false;
        }
    }

    /**
     * {@link RequestMetadata} 的默认序列化器。
     *
     * @see ByteSerializer
     */
    public static class Serializer implements ByteSerializer<RequestMetadata> {
        /**
         * {@link DefaultRequestMetadata.Serializer} 的静态单例。
         */
        public final static Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(RequestMetadata metadata, OutputStream out) throws IOException {
            // The layout starts with the version, then the data format; the deserializer reads
            // these back as 2 bytes and 1 byte.
            out.write(Convert.toBytes(metadata.getVersion()));
            out.write(Convert.toBytes(metadata.getDataFormat()));
            // The generic version adds three bytes: major, minor, revision.
            GenericVersion.serializer().serialize(metadata.getGenericVersion(), out);
            // The deserializer reads the generic id back as exactly 16 bytes, so the output of
            // stringToBytes must be that long for the later fields to line up.
            out.write(StringUtils.stringToBytes(metadata.getGenericId()));
            // fitId goes out as a two-byte length followed by its UTF-8 bytes; for example, "ab"
            // is written as length 2 and then two bytes. A null fitId makes getBytes throw.
            final byte[] fitIdBytes = metadata.getFitId().getBytes(StandardCharsets.UTF_8);
            // The cast keeps the low 16 bits, and the reader widens them with Short.toUnsignedInt,
            // so lengths from 0 to 65535 round-trip; a 40000-byte id is read back as 40000, not as
            // a negative number.
            out.write(Convert.toBytes((short) fitIdBytes.length));
            out.write(fitIdBytes);
            // The TLV block comes last with no outer length prefix, so on reading, its own
            // serializer decides how many bytes it consumes.
            TagLengthValues.serializer().serialize(metadata.getTagValues(), out);
        }

        @Override
        public RequestMetadata deserialize(InputStream in) throws IOException {
            // The chained reads run in this order, which is the order the bytes were written;
            // reordering them would misread every later field.
            final RequestMetadata.Builder builder = RequestMetadata.builder()
                    .setVersion(Convert.toShort(IoUtils.read(in, 2)))
                    .setDataFormat(Convert.toByte(IoUtils.read(in, 1)))
                    .setGenericVersion(GenericVersion.serializer().deserialize(in))
                    .setGenericId(StringUtils.bytesToString(IoUtils.read(in, 16)));
            // The unsigned widening keeps length prefixes above 32767 positive before they are
            // used as a read count.
            final int fitIdLength = Short.toUnsignedInt(Convert.toShort(IoUtils.read(in, 2)));
            final byte[] fitIdBytes = IoUtils.read(in, fitIdLength);
            // The fitId bytes are decoded as UTF-8, the same encoding serialize uses.
            return builder.setFitId(new String(fitIdBytes, StandardCharsets.UTF_8))
                    .setTagLengthValues(TagLengthValues.serializer().deserialize(in))
                    .build();
        }
    }

    /**
     * {@link RequestMetadata} 的默认构建器。
     *
     * @see RequestMetadata.Builder
     */
    public static final class Builder implements RequestMetadata.Builder {
        private short version;
        private byte dataFormat;
        private GenericVersion genericVersion;
        private String genericId;
        private String fitId;
        private TagLengthValues tagValues;

        /**
         * 利用已有的 {@link RequestMetadata} 的实例初始化 {@link DefaultRequestMetadata.Builder}。
         *
         * @param metadata 表示已有元数据对象的 {@link RequestMetadata}。
         */
        public Builder(RequestMetadata metadata) {
            // A null metadata leaves every field at its default, zero or null, instead of failing.
            if (metadata != null) {
                this.version = metadata.getVersion();
                this.dataFormat = metadata.getDataFormat();
                this.genericId = metadata.getGenericId();
                // Values are copied by reference, so the new builder shares the source's
                // GenericVersion and TagLengthValues objects.
                this.genericVersion = metadata.getGenericVersion();
                this.fitId = metadata.getFitId();
                this.tagValues = metadata.getTagValues();
            }
            // Covers both a null source and a source whose getTagValues returns null; after this,
            // tagValues is never null, which addTag depends on.
            if (this.tagValues == null) {
                this.tagValues = new DefaultTagLengthValues();
            }
        }

        @Override
        public DefaultRequestMetadata.Builder setVersion(short version) {
            this.version = version;
            return this;
        }

        @Override
        public DefaultRequestMetadata.Builder setDataFormat(byte dataFormat) {
            this.dataFormat = dataFormat;
            return this;
        }

        @Override
        public DefaultRequestMetadata.Builder setGenericId(String genericId) {
            this.genericId = genericId;
            return this;
        }

        @Override
        public DefaultRequestMetadata.Builder setGenericVersion(GenericVersion genericVersion) {
            this.genericVersion = genericVersion;
            return this;
        }

        @Override
        public DefaultRequestMetadata.Builder setFitId(String fitId) {
            this.fitId = fitId;
            return this;
        }

        @Override
        public RequestMetadata.Builder setTagLengthValues(TagLengthValues tagLengthValues) {
            // A null argument is replaced with a new empty container, which again keeps tagValues
            // non-null.
            if (tagLengthValues != null) {
                this.tagValues = tagLengthValues;
            } else {
                this.tagValues = new DefaultTagLengthValues();
            }
            return this;
        }

        @Override
        public RequestMetadata.Builder addTag(int tag, byte[] value) {
            // Acts on the current container object, not on a copy; if that container came from a
            // source metadata or from setTagLengthValues, that same object receives the tag.
            this.tagValues.putTag(tag, value);
            return this;
        }

        @Override
        public RequestMetadata build() {
            // Nothing is validated here; a null genericVersion or fitId is accepted and only fails
            // later, when the metadata is serialized.
            return new DefaultRequestMetadata(this.version,
                    this.dataFormat,
                    this.genericVersion,
                    this.genericId,
                    this.fitId,
                    this.tagValues);
        }
    }
}
