/*
 * Holds one response's version, data format, code, message, degradation flag and tag values as an
 * immutable object that can only be created through the nested `Builder`. The Lombok constructor
 * is private. `Serializer` writes the fields in a fixed big-endian order, and its `deserialize`
 * reads them back in the same order into a `Builder`, so the two methods must change together. A
 * null message is written as an empty string, so after a round trip it reads back as "".
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.broker.serialization.ResponseMetadata;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.serialization.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * 为 {@link ResponseMetadata} 提供默认实现。
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@ToString
public class DefaultResponseMetadata implements ResponseMetadata {
    private final short version;
    private final byte dataFormat;
    private final int code;
    /**
     * This may be null when built; it is never null after deserialization.
     */
    private final String message;
    private final boolean degradationException;
    /**
     * This is not null when built through `Builder`, which defaults and replaces null with an
     * empty instance.
     */
    private final TagLengthValues tagValues;

    /**
     * {@link ResponseMetadata} 的默认序列化器。
     * <p>依次写入 2 字节版本号、1 字节数据格式、4 字节响应码、1 字节降级标记、4 字节消息长度、UTF-8 消息，最后为附带元数据。</p>
     */
    public static class Serializer implements ByteSerializer<ResponseMetadata> {
        /**
         * {@link DefaultResponseMetadata.Serializer} 的静态单例。
         */
        public static final Serializer INSTANCE = new Serializer();

        /**
         * For example, version 2, format 1, code 0, flag false and message "ok" take 2+1+4+1
         * bytes, then a 4-byte length and 2 bytes, which is 14 bytes before the tag values.
         */
        @Override
        public void serialize(ResponseMetadata metadata, OutputStream out) throws IOException {
            // The wrapper is not closed, so the caller's stream stays open for further writes.
            DataOutputStream data = new DataOutputStream(out);
            data.writeShort(metadata.getVersion());
            data.writeByte(metadata.getDataFormat());
            data.writeInt(metadata.getCode());
            // The flag is written before the message, unlike the getter order; `deserialize` reads
            // in this same order.
            data.writeBoolean(metadata.isDegradationException());
            // The length counts UTF-8 bytes, not characters: "失败了。" is 4 characters but 12 bytes.
            byte[] messageBytes = ObjectUtils.nullIf(metadata.getMessage(), "").getBytes(StandardCharsets.UTF_8);
            data.writeInt(messageBytes.length);
            data.write(messageBytes);
            // The tag values go last, so their own serializer decides where the record ends.
            TagLengthValues.serializer().serialize(metadata.getTagValues(), data);
        }

        @Override
        public ResponseMetadata deserialize(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            ResponseMetadata.Builder builder = ResponseMetadata.builder()
                    .setVersion(data.readShort())
                    .setDataFormat(data.readByte())
                    .setCode(data.readInt())
                    .setDegradationException(data.readBoolean());
            // The length prefix sizes the buffer, and `readFully` fails with `EOFException` if the
            // stream ends before that many bytes arrive.
            byte[] messageBytes = new byte[data.readInt()];
            data.readFully(messageBytes);
            // The message is always non-null here, because a null message was written with length
            // 0.
            return builder.setMessage(new String(messageBytes, StandardCharsets.UTF_8))
                    .setTagValues(TagLengthValues.serializer().deserialize(data))
                    .build();
        }
    }

    /**
     * {@link ResponseMetadata} 的默认构建器。
     */
    public static final class Builder implements ResponseMetadata.Builder {
        /**
         * Any field not set builds as zero, false or null.
         */
        private short version;
        private byte dataFormat;
        private int code;
        private String message;
        private boolean degradationException;
        /**
         * The default empty instance keeps `build` from producing null tag values.
         */
        private TagLengthValues tagValues = new DefaultTagLengthValues();

        @Override
        public ResponseMetadata.Builder setVersion(short version) {
            this.version = version;
            return this;
        }

        @Override
        public ResponseMetadata.Builder setDataFormat(byte dataFormat) {
            this.dataFormat = dataFormat;
            return this;
        }

        @Override
        public ResponseMetadata.Builder setCode(int code) {
            this.code = code;
            return this;
        }

        @Override
        public ResponseMetadata.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public ResponseMetadata.Builder setDegradationException(boolean degradationException) {
            this.degradationException = degradationException;
            return this;
        }

        @Override
        public ResponseMetadata.Builder setTagValues(TagLengthValues tagValues) {
            // Null is replaced by a fresh empty instance on each call.
            this.tagValues = ObjectUtils.nullIf(tagValues, new DefaultTagLengthValues());
            return this;
        }

        @Override
        public ResponseMetadata build() {
            // The builder may be reused. Each build creates a new instance that holds the same
            // `TagLengthValues` reference, so later changes to that object show through.
            return new DefaultResponseMetadata(this.version,
                    this.dataFormat,
                    this.code,
                    this.message,
                    this.degradationException,
                    this.tagValues);
        }
    }
}
