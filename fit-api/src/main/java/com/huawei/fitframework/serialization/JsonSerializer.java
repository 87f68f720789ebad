package com.huawei.fitframework.serialization;

import com.huawei.fitframework.annotation.Genericable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 表示 JSON 格式的序列化器。
 */
@Genericable
public interface JsonSerializer {
    /**
     * 将对象序列化为 JSON 字符串。
     *
     * @param object 表示待序列化对象的 {@link Object}。
     * @return 表示序列化结果的 {@link String}。
     */
    String serialize(Object object);

    /**
     * 将 JSON 字符串反序列化为指定类型的对象。
     *
     * @param data 表示 JSON 字符串的 {@link String}。
     * @param dataClass 表示目标类型的 {@link Type}。
     * @param <T> 表示目标类型。
     * @return 表示反序列化结果的 {@link T}。
     */
    <T> T deserialize(String data, Type dataClass);

    /**
     * 将 JSON 字符串反序列化为键值对。
     *
     * @param data 表示 JSON 字符串的 {@link String}。
     * @return 表示反序列化结果的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     */
    Map<String, Object> deserialize2Map(String data);

    /**
     * 将 JSON 数组反序列化为指定元素类型的列表。
     *
     * @param data 表示 JSON 字符串的 {@link String}。
     * @param dataClass 表示元素类型的 {@link Type}。
     * @param <T> 表示元素类型。
     * @return 表示反序列化结果的 {@link List}{@code <}{@link T}{@code >}。
     */
    <T> List<T> deserialize2List(String data, Type dataClass);

    /**
     * 将 JSON 数组反序列化为列表。
     *
     * @param data 表示 JSON 字符串的 {@link String}。
     * @return 表示反序列化结果的 {@link List}{@code <}{@link Object}{@code >}。
     */
    List<Object> deserialize2List(String data);
}
