package com.huawei.fitframework.broker.conf.util;

import com.huawei.fitframework.broker.conf.util.support.DefaultMapAggregator;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 表示用于聚合 {@link Map} 的数据聚合器。
 *
 */
@FunctionalInterface
public interface MapAggregator {
    /**
     * 获取给定的键名称，和与键对应的值，聚合原始数据映射表。
     *
     * @param keys 表示键名称的集合的 {@link Collection}{@code <}{@link String}{@code >}。
     * @param mapper 表示键到对应值的映射的 {@link Function}{@code<}{@link String}{@code ,}{@link V}{@code >}。
     * @param predicate 表示要过滤的键的值的谓词的 {@link Predicate}{@code <}{@link V}{@code >}。
     * @param <V> 表示值类型的 {@link V}。
     * @return 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    <V> Map<String, Object> aggregate(Collection<String> keys, Function<String, V> mapper, Predicate<V> predicate);

    /**
     * 获取给定的键名称，和与键对应的值，聚合原始数据映射表。
     *
     * @param keys 表示键名称的集合的 {@link Collection}{@code <}{@link String}{@code >}。
     * @param mapper 表示键到对应值的映射的 {@link Function}{@code<}{@link String}{@code ,}{@link V}{@code >}。
     * @param <V> 表示值类型的 {@link V}。
     * @return 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    default <V> Map<String, Object> aggregate(Collection<String> keys, Function<String, V> mapper) {
        // A null predicate keeps every key, and DefaultMapAggregator skips filtering when the
        // predicate is null.
        return this.aggregate(keys, mapper, null);
    }

    /**
     * 获取原始数据映射表，和过滤值的谓词，聚合原始数据映射表。
     *
     * @param origin 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link V}{@code >}。
     * @param predicate 表示要过滤的键的值的谓词的 {@link Predicate}{@code <}{@link V}{@code >}。
     * @param <V> 表示值类型的 {@link V}。
     * @return 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    default <V> Map<String, Object> aggregate(Map<String, V> origin, Predicate<V> predicate) {
        // A null origin becomes an empty map, so the key collection is empty rather than the call
        // failing.
        final Map<String, V> actual = ObjectUtils.nullIf(origin, Collections.emptyMap());
        // Values are read back from the same map by key, so each key keeps the value it has in
        // origin.
        return this.aggregate(actual.keySet(), actual::get, predicate);
    }

    /**
     * 获取原始数据映射表，聚合原始数据映射表。
     *
     * @param origin 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link V}{@code >}。
     * @param <V> 表示值类型的 {@link V}。
     * @return 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    default <V> Map<String, Object> aggregate(Map<String, V> origin) {
        return this.aggregate(origin, null);
    }

    /**
     * 获取属性集合，聚合原始数据映射表。
     *
     * @param properties 表示属性集合的 {@link Properties}。
     * @return 表示原始数据映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    default Map<String, Object> aggregate(Properties properties) {
        final Properties actual = ObjectUtils.nullIf(properties, new Properties());
        // stringPropertyNames includes defaults but only entries whose key and value are both
        // strings. The cast fixes V to String so the overloaded getProperty reference resolves to
        // its one-argument form.
        return this.aggregate(actual.stringPropertyNames(), (Function<String, String>) actual::getProperty);
    }

    /**
     * 创建一个新的 {@link MapAggregator} 的实例。
     *
     * @param keySeparator 表示键路径分隔符的 {@code char}。
     * @return 表示新创建出来的 {@link MapAggregator} 的实例。
     */
    static MapAggregator create(char keySeparator) {
        // With '.' as separator, key "a.b" ends up as {a={b=value}}.
        return new DefaultMapAggregator(keySeparator);
    }
}
