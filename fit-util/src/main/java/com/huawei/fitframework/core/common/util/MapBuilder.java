package com.huawei.fitframework.core.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 为 {@link Map} 提供构建器，键值对按放入顺序保存。
 *
 * @param <K> 表示键的类型。
 * @param <V> 表示值的类型。
 */
public final class MapBuilder<K, V> {
    private final Map<K, V> map = new LinkedHashMap<>();

    private MapBuilder() {}

    /**
     * 获取新的构建器。
     *
     * @param <K> 表示键的类型。
     * @param <V> 表示值的类型。
     * @return 表示新的构建器的 {@link MapBuilder}{@code <}{@link K}{@code , }{@link V}{@code >}。
     */
    public static <K, V> MapBuilder<K, V> get() {
        return new MapBuilder<>();
    }

    /**
     * 放入键值对，已有的同名键被覆盖。
     *
     * @param key 表示键的 {@link K}。
     * @param value 表示值的 {@link V}。
     * @return 表示当前构建器的 {@link MapBuilder}{@code <}{@link K}{@code , }{@link V}{@code >}。
     */
    public MapBuilder<K, V> put(K key, V value) {
        this.map.put(key, value);
        return this;
    }

    /**
     * 构建 {@link Map}。
     *
     * @return 表示构建的 {@link Map}{@code <}{@link K}{@code , }{@link V}{@code >}。
     */
    public Map<K, V> build() {
        return this.map;
    }
}
