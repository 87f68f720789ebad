/*
 * Looks up dotted keys in a nested map. An exact key match is tried first. Then each prefix ending
 * at a path separator that maps to a nested map is searched recursively with the rest of the key,
 * and the first non-null result wins.
 */
package com.huawei.fitframework.conf.support;

import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Collections;
import java.util.Map;

/**
 * 表示以嵌套的键值对为来源的 {@link ConfigUnit}，键 {@code a.b.c} 依次在各层键值对中查找。
 */
public class MapConfigUnit implements ConfigUnit {
    private final Map<String, Object> values;

    /**
     * 使用嵌套的键值对初始化 {@link MapConfigUnit} 的新实例。
     *
     * @param values 表示配置的键值对的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}，可为
     * {@code null}。
     */
    public MapConfigUnit(Map<String, Object> values) {
        // A null map becomes an empty one, so every lookup returns null.
        this.values = ObjectUtils.getIfNull(values, Collections::emptyMap);
    }

    @Override
    public Object get(String key) {
        return get(this.values, key);
    }

    private static Object get(Map<String, Object> map, String key) {
        // An exact match wins even for keys containing separators, such as "worker.environment". A
        // key present with a null value returns null without trying nested maps.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        // Prefixes are tried from shortest to longest: "a.b.c" tries "a" with "b.c", then "a.b"
        // with "c". `index > 0` skips a leading separator and ends the loop when `indexOf` returns
        // -1.
        for (int index = key.indexOf(PATH_SEPARATOR); index > 0; index = key.indexOf(PATH_SEPARATOR, index + 1)) {
            Object child = map.get(key.substring(0, index));
            if (child instanceof Map) {
                Object value = get(ObjectUtils.cast(child), key.substring(index + 1));
                // A null result from one branch means longer prefixes are still tried. A child
                // that is not a map is skipped.
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
