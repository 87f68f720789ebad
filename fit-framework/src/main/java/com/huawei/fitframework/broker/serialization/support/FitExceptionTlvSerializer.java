/*
 * Converts a string-to-string property map into at most one TLV entry under tag 1011, and reads it
 * back. `serialize` gives no entry for a null or empty map. Otherwise it gives one entry whose
 * value is the `PropertiesSerializer` encoding. `deserialize` decodes that entry, or returns a new
 * empty map when the tag is absent. `PropertiesSerializer` writes the entry count, then each key
 * and value as length-prefixed strings, with length -1 marking null, so null values survive the
 * round trip.
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.core.common.util.Convert;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.ByteSerializer;
import com.huawei.fitframework.tlv.TlvSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 为 {@link FitException} 的属性提供 TLV 序列化，用于在失败的响应中传递异常属性。
 * <p>请求时以 {@code null} 调用，不产生任何标签。</p>
 */
@Fitable
@Alias("fitExceptionTlvSerializer")
public class FitExceptionTlvSerializer implements TlvSerializer<Map<String, String>> {
    /**
     * 异常属性所在的标签，不可与其他 {@link TlvSerializer} 的标签重复。
     */
    private static final int PROPERTIES_TAG = 1011;

    /**
     * A null or empty map yields no tag, so a request, which calls with null, carries nothing.
     */
    @Override
    public Map<Integer, byte[]> serialize(Map<String, String> properties) {
        if (MapUtils.isEmpty(properties)) {
            return Collections.emptyMap();
        }
        // The returned single-entry map is immutable.
        return Collections.singletonMap(PROPERTIES_TAG,
                ByteSerializer.serialize2Bytes(PropertiesSerializer.INSTANCE, properties));
    }

    @Override
    public Map<String, String> deserialize(TagLengthValues tlv) {
        // `getValue` yields null when the tag is absent, as the check below relies on.
        byte[] value = tlv.getValue(PROPERTIES_TAG);
        if (value == null) {
            // A new mutable map is returned rather than an immutable empty one, so it behaves like
            // a decoded result.
            return new HashMap<>();
        }
        return ByteSerializer.deserialize(PropertiesSerializer.INSTANCE, value);
    }

    /**
     * 异常属性的序列化器：先写 4 字节的属性个数，再依次写每个键和值。
     * <p>每个字符串为 4 字节长度和 UTF-8 内容，{@code null} 的长度为 {@code -1}。</p>
     */
    private static class PropertiesSerializer implements ByteSerializer<Map<String, String>> {
        private static final PropertiesSerializer INSTANCE = new PropertiesSerializer();
        private static final int NULL_LENGTH = -1;

        @Override
        public void serialize(Map<String, String> properties, OutputStream out) throws IOException {
            DataOutputStream data = new DataOutputStream(out);
            // The count comes first so that `deserialize` knows how many pairs to read.
            data.writeInt(properties.size());
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                writeString(data, entry.getKey());
                writeString(data, entry.getValue());
            }
        }

        @Override
        public Map<String, String> deserialize(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            int size = data.readInt();
            Map<String, String> properties = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before the value,
                // matching the write order.
                properties.put(readString(data), readString(data));
            }
            return properties;
        }

        /**
         * For example, null is written as only the 4-byte length -1. A non-null string is written
         * as its byte length followed by the bytes produced by `Convert.toBytes`.
         */
        private static void writeString(DataOutputStream data, String value) throws IOException {
            if (value == null) {
                data.writeInt(NULL_LENGTH);
                return;
            }
            byte[] bytes = Convert.toBytes(value);
            data.writeInt(bytes.length);
            data.write(bytes);
        }

        private static String readString(DataInputStream data) throws IOException {
            int length = data.readInt();
            // -1 distinguishes null from the empty string, which has length 0 and no bytes.
            // `readString` must decode with `Convert.toString` to mirror `writeString`.
            if (length == NULL_LENGTH) {
                return null;
            }
            byte[] bytes = new byte[length];
            data.readFully(bytes);
            return Convert.toString(bytes);
        }
    }
}
