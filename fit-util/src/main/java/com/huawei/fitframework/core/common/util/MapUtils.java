package com.huawei.fitframework.core.common.util;

import java.util.Map;
import java.util.function.Supplier;

/**
 * 为 {@link Map} 提供工具方法。
 */
public final class MapUtils {
    private MapUtils() {}

    /**
     * 判断 {@link Map} 是否为 {@code null} 或空。
     *
     * @param map 表示待判断的 {@link Map}{@code <?, ?>}。
     * @return 若为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断 {@link Map} 是否不为空。
     *
     * @param map 表示待判断的 {@link Map}{@code <?, ?>}。
     * @return 若不为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * 当 {@link Map} 为空时从提供者获取。提供者只在需要时调用。
     *
     * @param map 表示 {@link Map}{@code <}{@link K}{@code , }{@link V}{@code >}。
     * @param supplier 表示默认值提供者的 {@link Supplier}。
     * @param <K> 表示键的类型。
     * @param <V> 表示值的类型。
     * @return 若 {@code map} 不为空，则为 {@code map}；否则为提供者提供的 {@link Map}。
     */
    public static <K, V> Map<K, V> getIfEmpty(Map<K, V> map, Supplier<Map<K, V>> supplier) {
        return isEmpty(map) ? supplier.get() : map;
    }
}
