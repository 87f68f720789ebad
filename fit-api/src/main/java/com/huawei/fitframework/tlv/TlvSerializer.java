package com.huawei.fitframework.tlv;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.serialization.TagLengthValues;

import java.util.Map;

/**
 * 表示类型的序列化器。
 *
 * @param <T> 表示序列化的类型。
 */
@Genericable
public interface TlvSerializer<T> {
    /**
     * 将类型序列化为二进制。
     *
     * @param object 表示待序列化类型。
     * @return 表示序列化结果的 {@link Map}{@code <}{@link Integer}{@code , }{@code byte[]}{@code >}。
     */
    Map<Integer, byte[]> serialize(T object);

    /**
     * 将二进制反序列化为类型。
     *
     * @param tlv 表示类型的二进制 {@link TagLengthValues}。
     * @return 返回表示类型的 {@link T}。
     */
    T deserialize(TagLengthValues tlv);
}
