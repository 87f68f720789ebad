package com.huawei.fitframework.core.common.util;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 为对象提供工具方法。
 */
public final class ObjectUtils {
    private ObjectUtils() {}

    /**
     * 将对象强制转换为推断的类型。
     *
     * @param object 表示待转换的对象的 {@link Object}。
     * @param <T> 表示目标类型。
     * @return 表示转换后的对象的 {@link T}。
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    /**
     * 当值为 {@code null} 时返回默认值。
     *
     * @param value 表示值的 {@link T}。
     * @param defaultValue 表示默认值的 {@link T}。
     * @param <T> 表示值的类型。
     * @return 若 {@code value} 不为 {@code null}，则为 {@code value}；否则为 {@code defaultValue}。
     */
    public static <T> T nullIf(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * 当值为 {@code null} 时从提供者获取值。提供者只在需要时调用。
     *
     * @param value 表示值的 {@link T}。
     * @param supplier 表示默认值提供者的 {@link Supplier}{@code <}{@link T}{@code >}。
     * @param <T> 表示值的类型。
     * @return 若 {@code value} 不为 {@code null}，则为 {@code value}；否则为提供者提供的值。
     */
    public static <T> T getIfNull(T value, Supplier<T> supplier) {
        return value == null ? supplier.get() : value;
    }

    /**
     * 当值不为 {@code null} 时对其进行映射。
     *
     * @param value 表示值的 {@link T}。
     * @param mapper 表示映射方法的 {@link Function}{@code <}{@link T}{@code , }{@link R}{@code >}。
     * @param <T> 表示值的类型。
     * @param <R> 表示映射结果的类型。
     * @return 表示映射结果的 {@link R}，{@code value} 为 {@code null} 时为 {@code null}。
     */
    public static <T, R> R mapIfNotNull(T value, Function<? super T, ? extends R> mapper) {
        return value == null ? null : mapper.apply(value);
    }
}
