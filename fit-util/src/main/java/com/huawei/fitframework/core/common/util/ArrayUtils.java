package com.huawei.fitframework.core.common.util;

import java.lang.reflect.Array;

/**
 * 为数组提供工具方法。
 */
public final class ArrayUtils {
    private ArrayUtils() {}

    /**
     * 判断数组是否为 {@code null} 或空数组。
     *
     * @param array 表示待判断的数组的 {@link Object}{@code []}。
     * @return 若为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断数组是否不为空。
     *
     * @param array 表示待判断的数组的 {@link Object}{@code []}。
     * @return 若不为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * 将任意类型的数组（包括基本类型数组）转为对象数组，基本类型的元素被装箱。
     *
     * @param array 表示数组的 {@link Object}。
     * @return 表示对象数组的 {@link Object}{@code []}。
     * @throws IllegalArgumentException 当 {@code array} 不是数组时。
     */
    public static Object[] concrete(Object array) {
        Object[] result = new Object[Array.getLength(array)];
        for (int i = 0; i < result.length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }
}
