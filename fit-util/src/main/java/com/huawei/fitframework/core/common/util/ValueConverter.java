/*
 * Converts a value to a requested class. Values that are already of that class pass through
 * unchanged. Otherwise the value's toString text is either returned as a String or parsed into a
 * numeric wrapper, a Boolean or a single Character, and any other target raises
 * IllegalArgumentException.
 */
package com.huawei.fitframework.core.common.util;

/**
 * 为值的类型转换提供工具方法。
 */
public final class ValueConverter {
    private ValueConverter() {}

    /**
     * 将值转为指定类型。
     * <p>已是目标类型（含基本类型对应的包装类型）的值原样返回；目标为 {@link String} 时返回值的字符串形式；
     * 目标为基本类型或其包装类型时解析值的字符串形式。{@code null} 返回 {@code null}。</p>
     *
     * @param value 表示待转换的值的 {@link Object}。
     * @param targetClass 表示目标类型的 {@link Class}{@code <?>}。
     * @return 表示转换后的值的 {@link Object}。
     * @throws IllegalArgumentException 当不支持转为目标类型，或值的格式不正确时。
     */
    public static Object convert(Object value, Class<?> targetClass) {
        // The checks below compare only against wrapper classes, so a primitive target such as
        // int.class must be handled as Integer.class here, because Class.isInstance is false for
        // every value when the class is primitive.
        Class<?> actualClass = ReflectionUtils.ignorePrimitiveClass(targetClass);
        if (value == null || actualClass.isInstance(value)) {
            return value;
        }
        // Numeric and Boolean parsing trims this text but String and Character do not, so " 5"
        // becomes Integer 5 while " x" is two characters and fails as a Character.
        String text = value.toString();
        if (actualClass == String.class) {
            return text;
        } else if (actualClass == Integer.class) {
            // Text that does not parse, such as "12.0" for Integer, throws NumberFormatException,
            // which is an IllegalArgumentException and so fits the documented contract.
            return Integer.valueOf(text.trim());
        } else if (actualClass == Long.class) {
            return Long.valueOf(text.trim());
        } else if (actualClass == Short.class) {
            return Short.valueOf(text.trim());
        } else if (actualClass == Byte.class) {
            return Byte.valueOf(text.trim());
        } else if (actualClass == Double.class) {
            return Double.valueOf(text.trim());
        } else if (actualClass == Float.class) {
            return Float.valueOf(text.trim());
        } else if (actualClass == Boolean.class) {
            // Boolean.valueOf never fails: only "true" in any case gives true, so "yes" or "1"
            // quietly become false.
            return Boolean.valueOf(text.trim());
        } else if (actualClass == Character.class && text.length() == 1) {
            return text.charAt(0);
        } else {
            throw new IllegalArgumentException(StringUtils.format(
                    "Cannot convert value to the class. [value={0}, class={1}]", text, targetClass.getName()));
        }
    }
}
