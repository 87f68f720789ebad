/*
 * Keeps byte values under integer tags in insertion order, and its nested serializer turns them
 * into a byte stream and back. Each entry is written as a 4-byte big-endian tag, a 4-byte
 * big-endian length and then the content. Reading goes on until the stream ends cleanly. The
 * serializer works on any TagLengthValues, but it always rebuilds into this class.
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.serialization.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 为 {@link TagLengthValues} 提供默认实现。
 */
public class DefaultTagLengthValues implements TagLengthValues {
    /**
     * LinkedHashMap makes serialize write tags in the order they were first put. Putting an
     * existing tag again replaces its value but keeps its place.
     */
    private final Map<Integer, byte[]> values = new LinkedHashMap<>();

    @Override
    public Set<Integer> getTags() {
        // The returned view is read-only, but it is live, so later puts and removes show through
        // it.
        return Collections.unmodifiableSet(this.values.keySet());
    }

    @Override
    public byte[] getValue(int tag) {
        return this.values.get(tag);
    }

    @Override
    public void putTag(int tag, byte[] value) {
        this.values.put(tag, value);
    }

    @Override
    public void putTags(Map<Integer, byte[]> tagsAndValues) {
        if (MapUtils.isNotEmpty(tagsAndValues)) {
            this.values.putAll(tagsAndValues);
        }
    }

    @Override
    public void remove(int tag) {
        this.values.remove(tag);
    }

    /**
     * {@link TagLengthValues} 的默认序列化器。
     * <p>每个条目依次为 4 字节标签、4 字节长度和内容，直到输入流结束。因此附带元数据总在最后写入。</p>
     */
    public static class Serializer implements ByteSerializer<TagLengthValues> {
        /**
         * {@link DefaultTagLengthValues.Serializer} 的静态单例。
         */
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void serialize(TagLengthValues tagLengthValues, OutputStream out) throws IOException {
            DataOutputStream data = new DataOutputStream(out);
            for (Integer tag : tagLengthValues.getTags()) {
                byte[] value = tagLengthValues.getValue(tag);
                // A null value is written with length 0, so after a round trip it comes back as an
                // empty array, not as null.
                byte[] actual = value == null ? new byte[0] : value;
                data.writeInt(tag);
                data.writeInt(actual.length);
                data.write(actual);
            }
        }

        @Override
        public TagLengthValues deserialize(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            TagLengthValues tagLengthValues = new DefaultTagLengthValues();
            int first;
            // read() returns -1 only when the stream ends before a new entry starts. If it ends
            // partway through an entry, readUnsignedByte, readInt or readFully throw EOFException
            // instead.
            while ((first = data.read()) >= 0) {
                // read() has already taken the first byte as 0..255, so the tag is rebuilt by hand
                // in big-endian order to match writeInt. For example, the bytes 00 00 01 02 give
                // 258.
                int tag = (first << 24) | (data.readUnsignedByte() << 16) | (data.readUnsignedByte() << 8)
                        | data.readUnsignedByte();
                // A negative length read from the stream makes this allocation throw
                // NegativeArraySizeException.
                byte[] value = new byte[data.readInt()];
                data.readFully(value);
                // If a tag repeats in the stream, the later value replaces the earlier one.
                tagLengthValues.putTag(tag, value);
            }
            return tagLengthValues;
        }
    }
}
