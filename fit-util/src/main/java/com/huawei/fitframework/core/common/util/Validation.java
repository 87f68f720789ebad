package com.huawei.fitframework.core.common.util;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * 为参数校验提供工具方法。
 * <p>使用消息的方法在校验失败时抛出 {@link IllegalArgumentException}，其消息由 {@link StringUtils#format(String, Object...)}
 * 格式化；使用 {@link Supplier} 的方法抛出其提供的异常。</p>
 */
public final class Validation {
    private Validation() {}

    /**
     * 校验值不为 {@code null}。
     *
     * @param value 表示待校验的值的 {@link T}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @param <T> 表示值的类型。
     * @return 表示校验通过的值的 {@link T}。
     * @throws IllegalArgumentException 当 {@code value} 为 {@code null} 时。
     */
    public static <T> T notNull(T value, String message, Object... args) {
        return notNull(value, () -> new IllegalArgumentException(StringUtils.format(message, args)));
    }

    /**
     * 校验值不为 {@code null}。
     *
     * @param value 表示待校验的值的 {@link T}。
     * @param exceptionSupplier 表示校验失败时异常提供者的 {@link Supplier}。
     * @param <T> 表示值的类型。
     * @return 表示校验通过的值的 {@link T}。
     */
    public static <T> T notNull(T value, Supplier<? extends RuntimeException> exceptionSupplier) {
        if (value == null) {
            throw exceptionSupplier.get();
        }
        return value;
    }

    /**
     * 校验字符串不为空白。
     *
     * @param value 表示待校验的字符串的 {@link String}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的字符串的 {@link String}。
     * @throws IllegalArgumentException 当 {@code value} 为空白时。
     */
    public static String notBlank(String value, String message, Object... args) {
        return notBlank(value, () -> new IllegalArgumentException(StringUtils.format(message, args)));
    }

    /**
     * 校验字符串不为空白。
     *
     * @param value 表示待校验的字符串的 {@link String}。
     * @param exceptionSupplier 表示校验失败时异常提供者的 {@link Supplier}。
     * @return 表示校验通过的字符串的 {@link String}。
     */
    public static String notBlank(String value, Supplier<? extends RuntimeException> exceptionSupplier) {
        isTrue(StringUtils.isNotBlank(value), exceptionSupplier);
        return value;
    }

    /**
     * 校验条件为真。
     *
     * @param condition 表示待校验的条件的 {@code boolean}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @throws IllegalArgumentException 当 {@code condition} 为 {@code false} 时。
     */
    public static void isTrue(boolean condition, String message, Object... args) {
        isTrue(condition, () -> new IllegalArgumentException(StringUtils.format(message, args)));
    }

    /**
     * 校验条件为真。
     *
     * @param condition 表示待校验的条件的 {@code boolean}。
     * @param exceptionSupplier 表示校验失败时异常提供者的 {@link Supplier}。
     */
    public static void isTrue(boolean condition, Supplier<? extends RuntimeException> exceptionSupplier) {
        if (!condition) {
            throw exceptionSupplier.get();
        }
    }

    /**
     * 校验条件为假。
     *
     * @param condition 表示待校验的条件的 {@code boolean}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @throws IllegalArgumentException 当 {@code condition} 为 {@code true} 时。
     */
    public static void isFalse(boolean condition, String message, Object... args) {
        isTrue(!condition, message, args);
    }

    /**
     * 校验两个值相等。
     *
     * @param actual 表示实际值的 {@link Object}。
     * @param expected 表示期望值的 {@link Object}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @throws IllegalArgumentException 当两个值不相等时。
     */
    public static void equals(Object actual, Object expected, String message, Object... args) {
        isTrue(Objects.equals(actual, expected), message, args);
    }

    /**
     * 校验值大于指定值。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param bound 表示下界（不含）的 {@code int}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code int}。
     * @throws IllegalArgumentException 当 {@code value} 不大于 {@code bound} 时。
     */
    public static int greaterThan(int value, int bound, String message, Object... args) {
        isTrue(value > bound, message, args);
        return value;
    }

    /**
     * 校验值大于指定值。
     *
     * @param value 表示待校验的值的 {@code long}。
     * @param bound 表示下界（不含）的 {@code long}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code long}。
     * @throws IllegalArgumentException 当 {@code value} 不大于 {@code bound} 时。
     */
    public static long greaterThan(long value, long bound, String message, Object... args) {
        isTrue(value > bound, message, args);
        return value;
    }

    /**
     * 校验值大于或等于指定值。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param bound 表示下界（含）的 {@code int}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code int}。
     * @throws IllegalArgumentException 当 {@code value} 小于 {@code bound} 时。
     */
    public static int greaterThanOrEquals(int value, int bound, String message, Object... args) {
        isTrue(value >= bound, message, args);
        return value;
    }

    /**
     * 校验值大于或等于指定值。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param bound 表示下界（含）的 {@code int}。
     * @param exceptionSupplier 表示校验失败时异常提供者的 {@link Supplier}。
     * @return 表示校验通过的值的 {@code int}。
     */
    public static int greaterThanOrEquals(int value, int bound, Supplier<? extends RuntimeException> exceptionSupplier) {
        isTrue(value >= bound, exceptionSupplier);
        return value;
    }

    /**
     * 校验值小于或等于指定值。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param bound 表示上界（含）的 {@code int}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code int}。
     * @throws IllegalArgumentException 当 {@code value} 大于 {@code bound} 时。
     */
    public static int lessThanOrEquals(int value, int bound, String message, Object... args) {
        isTrue(value <= bound, message, args);
        return value;
    }

    /**
     * 校验值小于或等于指定值。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param bound 表示上界（含）的 {@code int}。
     * @param exceptionSupplier 表示校验失败时异常提供者的 {@link Supplier}。
     * @return 表示校验通过的值的 {@code int}。
     */
    public static int lessThanOrEquals(int value, int bound, Supplier<? extends RuntimeException> exceptionSupplier) {
        isTrue(value <= bound, exceptionSupplier);
        return value;
    }

    /**
     * 校验值小于或等于指定值。
     *
     * @param value 表示待校验的值的 {@code long}。
     * @param bound 表示上界（含）的 {@code long}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code long}。
     * @throws IllegalArgumentException 当 {@code value} 大于 {@code bound} 时。
     */
    public static long lessThanOrEquals(long value, long bound, String message, Object... args) {
        isTrue(value <= bound, message, args);
        return value;
    }

    /**
     * 校验值位于闭区间 {@code [min, max]} 内。
     *
     * @param value 表示待校验的值的 {@code int}。
     * @param min 表示最小值的 {@code int}。
     * @param max 表示最大值的 {@code int}。
     * @param message 表示校验失败时异常消息格式的 {@link String}。
     * @param args 表示异常消息参数的 {@link Object}{@code []}。
     * @return 表示校验通过的值的 {@code int}。
     * @throws IllegalArgumentException 当 {@code value} 不在区间内时。
     */
    public static int between(int value, int min, int max, String message, Object... args) {
        isTrue(value >= min && value <= max, message, args);
        return value;
    }
}
