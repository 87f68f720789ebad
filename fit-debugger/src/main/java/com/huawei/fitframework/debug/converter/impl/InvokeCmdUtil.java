/*
 * Builds a reflective argument array from text values, one per method parameter. Each parameter's
 * declared type picks the conversion: text passes through, primitive and boxed numbers and
 * booleans are parsed, and any other type goes to the caller's converter.
 */
package com.huawei.fitframework.debug.converter.impl;

import java.lang.reflect.Parameter;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 提供InvokeCmd需要的公共方法
 */
public class InvokeCmdUtil {

    public static Object[] parseByParameters(List<Parameter> parameters, Function<Integer, String> valueGetter,
            BiFunction<String, Class<?>, Object> objectConverter) {
        Object[] actualParams = new Object[parameters.size()];
        // Value i comes from valueGetter(i), so the getter must accept every index below
        // parameters.size(); any further values it could supply are never asked for.
        for (int i = 0; i < parameters.size(); i++) {
            actualParams[i] = InvokeCmdUtil.convertValue(valueGetter.apply(i),
                    parameters.get(i).getType(),
                    objectConverter);
        }
        return actualParams;
    }

    private static Object convertValue(String value, Class<?> clazz, BiFunction<String, Class<?>, Object> objectConverter) {
        if (value == null || clazz == null) {
            return null;
        }
        if (clazz == String.class) {
            return value;
        } else if (clazz == Integer.class || clazz == int.class) {
            // Parse failures propagate to the caller: "9" gives 9, but "abc" for an int parameter
            // throws NumberFormatException.
            return Integer.valueOf(value);
        } else if (clazz == Long.class || clazz == long.class) {
            return Long.valueOf(value);
        } else if (clazz == Double.class || clazz == double.class) {
            return Double.valueOf(value);
        } else if (clazz == Float.class || clazz == float.class) {
            return Float.valueOf(value);
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            // Boolean.valueOf yields true only for "true" in any letter case, so "yes" becomes
            // false without an error.
            return Boolean.valueOf(value);
        } else {
            // 其他类型
            return objectConverter.apply(value, clazz);
        }
    }
}
