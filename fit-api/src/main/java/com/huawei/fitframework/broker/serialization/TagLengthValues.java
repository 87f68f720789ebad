package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.broker.serialization.support.DefaultTagLengthValues;
import com.huawei.fitframework.serialization.ByteSerializer;

import java.util.Map;
import java.util.Set;

/**
 * 表示带标签的 TLV (Tag-Length-Value)。
 *
 */
public interface TagLengthValues {
    /**
     * 获取所有标签。
     *
     * @return 表示所有标签集合的 {@link Set}{@code <}{@link Integer}{@code >}。
     */
    Set<Integer> getTags();

    /**
     * 获取标签对应的值。
     *
     * @param tag 表示标签的 {@code int}。
     * @return 表示对应值的 {@code byte[]}。
     */
    byte[] getValue(int tag);

    /**
     * 追加标签和对应的值。
     *
     * @param tag 表示标签的 {@code int}。
     * @param value 表示对应值的 {@code byte[]}。
     */
    void putTag(int tag, byte[] value);

    /**
     * 追加所有定义好的标签和值。
     *
     * @param tagsAndValues 表示所有定义的标签和值的 {@link Map}{@code <}{@link Integer}{@code ,}{@code byte[]}{@code >}。
     */
    void putTags(Map<Integer, byte[]> tagsAndValues);

    /**
     * 移除对应的标签。
     *
     * @param tag 表示标签的 {@code int}。
     */
    void remove(int tag);

    /**
     * 返回用于序列化 {@link TagLengthValues} 的序列化器。
     *
     * @return 表示用于序列化 {@link TagLengthValues} 的序列化器的 {@link ByteSerializer}{@code <}{@link TagLengthValues}{@code >}。
     */
    static ByteSerializer<TagLengthValues> serializer() {
        // Every call returns the same shared INSTANCE field of DefaultTagLengthValues.Serializer
        // rather than creating a serializer.
        return DefaultTagLengthValues.Serializer.INSTANCE;
    }
}
