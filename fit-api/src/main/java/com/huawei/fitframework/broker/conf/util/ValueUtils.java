package com.huawei.fitframework.broker.conf.util;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * 表示用于键值的值的转换工具。
 *
 */
public class ValueUtils {
    /**
     * Static helpers only; never instantiated.
     */
    private ValueUtils() {}

    /**
     * 获取保存值的映射表，和键，获取字符串类型的值。
     *
     * @param values 表示保存值的映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param key 表示键的 {@link String}。
     * @return 表示获取出来的字符串的 {@link String}。
     */
    public static String stringValue(Map<String, Object> values, String key) {
        // A missing key or null value yields "" instead of null. The value is cast, not converted,
        // so it must already be a String.
        return ObjectUtils.nullIf(cast(values.get(key)), "");
    }

    /**
     * 获取保存值的映射表，键，和默认值，获取字符串类型的值。
     *
     * @param values 表示保存值的映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param key 表示键的 {@link String}。
     * @param defaultValue 表示默认值的 {@link String}。
     * @return 表示获取出来的字符串的 {@link String}。
     */
    public static String stringValue(Map<String, Object> values, String key, String defaultValue) {
        String value = stringValue(values, key);
        // Blank as well as missing falls back, so "  " returns defaultValue.
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Returns null for a missing or blank value so the public overload can apply its default.
     * Integer values pass through without parsing.
     */
    private static Integer integerValue(Map<String, Object> values, String key) {
        final Object value = values.get(key);
        if (value == null) {
            return null;
        } else if (value instanceof Integer) {
            return (Integer) value;
        }

        // Other types go through toString, so Long 42 parses to 42. parseInt does not trim, so "
        // 42" fails.
        final String stringValue = value.toString();
        if (StringUtils.isBlank(stringValue)) {
            return null;
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException ex) {
            // Unparsable text and values beyond int range, such as "3000000000", both end here
            // with the key and value in the message.
            throw new IllegalStateException(StringUtils.format("Integer required. [name={0}, value={1}]", key, value));
        }
    }

    /**
     * 获取保存值的映射表，键，和默认值，获取整型类型的值。
     *
     * @param values 表示保存值的映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param key 表示键的 {@link String}。
     * @param defaultValue 表示默认值的 {@link Integer}。
     * @return 表示获取出来的整型的 {@link Integer}。
     * @throws IllegalStateException 当值不是整型时。
     */
    public static Integer integerValue(Map<String, Object> values, String key, Integer defaultValue) {
        final Integer value = integerValue(values, key);
        // The default covers only missing or blank values; an unparsable value still throws.
        return ObjectUtils.nullIf(value, defaultValue);
    }

    /**
     * 获取给定键的所有子值。
     * <p>如果给定的值为 {@code null}，则返回空的映射表。</p>
     *
     * @param values 表示保存值的映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param key 表示键的 {@link String}。
     * @return 返回子值映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    public static Map<String, Object> children(Map<String, Object> values, String key) {
        // A missing key gives an empty map. A present value is cast unchecked and must already be
        // a Map.
        final Object value = values.get(key);
        return cast(ObjectUtils.nullIf(value, Collections.emptyMap()));
    }

    /**
     * 获取保存值的映射表，键，和集合工厂，获取字符串集合类型的值，集合在获取字符串类型的基础上，通过特定分隔符分隔即可。
     *
     * @param values 表示保存值的映射表的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param key 表示键的 {@link String}。
     * @param collectionFactory 表示集合工厂的 {@link Supplier}{@code <}{@link Collection}{@code <}{@link String}{@code >>}。
     * @return 表示获取出来的字符串集合的 {@link Collection}{@code <}{@link String}{@code >}。
     */
    public static Collection<String> stringCollection(Map<String, Object> values, String key,
            Supplier<Collection<String>> collectionFactory) {
        final String value = stringValue(values, key);
        // The separator is always ','. Parts are trimmed and blank ones dropped, so "a, ,b," gives
        // [a, b]. The factory decides order and whether repeats survive.
        return Arrays.stream(StringUtils.split(value, ','))
                .map(StringUtils::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(collectionFactory));
    }

    /**
     * 将给定值强转至目标类型。
     *
     * @param value 表示给定值的 {@link Object}。
     * @param <T> 表示目标类型的 {@link T}。
     * @return 表示目标类型的值的 {@link T}。
     */
    public static <T> T cast(Object value) {
        // Unchecked: erasure means nothing is checked here, and a wrong type fails only where the
        // result is used as T.
        return (T) value;
    }
}
