package com.huawei.fitframework.workflow;

import java.util.Map;

/**
 * 提供获取数据的接口。
 *
 */
public interface Putable {
    /**
     * 获取某个键值对应的值。
     *
     * @param key 某个键的值。
     * @return 获取得到的值。
     */
    Object get(String key);

    /**
     * 按照键值获取对应的值，但值不允许为空。
     *
     * @param key 某个键的值。
     * @return 获取得到的不为 {@code null} 的值。
     * @throws IllegalStateException 当值为 {@code null} 时。
     */
    Object require(String key);

    /**
     * 获取某个键值对应的值，标明了要获取对象的类信息。
     *
     * @param key 某个键的值。
     * @param clazz 指定的类对象。
     * @param <T> 表示指定的类对象的类型。
     * @return 获取得到的值。
     */
    <T> T get(String key, Class<T> clazz);

    /**
     * 获取某个键值对应的值，标明了要获取对象的类信息，值不允许为空。
     *
     * @param key 某个键的值。
     * @param clazz 指定的类对象。
     * @param <T> 表示指定的类对象的类型。
     * @return 获取得到的不为 {@code null} 的值。
     * @throws IllegalStateException 当值为 {@code null} 时。
     */
    <T> T require(String key, Class<T> clazz);

    /**
     * 获取键值。
     *
     * @return 获取得到的值。
     */
    Map<String, Object> getAll();
}
