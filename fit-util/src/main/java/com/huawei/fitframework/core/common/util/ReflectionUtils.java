package com.huawei.fitframework.core.common.util;

import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.Map;

/**
 * 为反射提供工具方法。
 */
public final class ReflectionUtils {
    private static final Map<Class<?>, Class<?>> PRIMITIVE_WRAPPERS = new HashMap<>();

    static {
        PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
        PRIMITIVE_WRAPPERS.put(byte.class, Byte.class);
        PRIMITIVE_WRAPPERS.put(char.class, Character.class);
        PRIMITIVE_WRAPPERS.put(short.class, Short.class);
        PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
        PRIMITIVE_WRAPPERS.put(long.class, Long.class);
        PRIMITIVE_WRAPPERS.put(float.class, Float.class);
        PRIMITIVE_WRAPPERS.put(double.class, Double.class);
        PRIMITIVE_WRAPPERS.put(void.class, Void.class);
    }

    private ReflectionUtils() {}

    /**
     * 设置对象的字段值，非公开的字段也可设置。
     *
     * @param target 表示字段所属对象的 {@link Object}，静态字段时为 {@code null}。
     * @param field 表示字段的 {@link Field}。
     * @param value 表示字段值的 {@link Object}。
     * @throws IllegalStateException 当不能设置字段值时。
     */
    public static void setField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(StringUtils.format("Fail to set field. [field={0}]", field), e);
        }
    }

    /**
     * 调用方法。方法的可访问性不做修改。
     *
     * @param target 表示调用方法的对象的 {@link Object}，静态方法时为 {@code null}。
     * @param method 表示方法的 {@link Method}。
     * @param args 表示方法参数的 {@link Object}{@code []}。
     * @param <T> 表示方法返回值的类型。
     * @return 表示方法返回值的 {@link T}。
     * @throws MethodInvocationException 当被调用方法抛出异常时，其原因为该异常。
     * @throws IllegalStateException 当方法不可访问时。
     */
    public static <T> T invoke(Object target, Method method, Object... args) {
        try {
            return ObjectUtils.cast(method.invoke(target, args));
        } catch (InvocationTargetException e) {
            throw new MethodInvocationException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(StringUtils.format("Fail to access method. [method={0}]",
                    toString(method)), e);
        }
    }

    /**
     * 调用方法，并将返回值转为指定类型。
     *
     * @param target 表示调用方法的对象的 {@link Object}，静态方法时为 {@code null}。
     * @param method 表示方法的 {@link Method}。
     * @param returnType 表示返回值类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param args 表示方法参数的 {@link Object}{@code []}。
     * @param <T> 表示返回值的类型。
     * @return 表示方法返回值的 {@link T}。
     * @throws MethodInvocationException 当被调用方法抛出异常时。
     * @throws ClassCastException 当返回值不是 {@code returnType} 的实例时。
     */
    public static <T> T invokeWithReturnType(Object target, Method method, Class<T> returnType, Object... args) {
        return returnType.cast(invoke(target, method, args));
    }

    /**
     * 获取类型中声明的方法。
     *
     * @param clazz 表示类型的 {@link Class}{@code <?>}。
     * @param name 表示方法名的 {@link String}。
     * @param parameterTypes 表示参数类型的 {@link Class}{@code <?>[]}。
     * @return 表示方法的 {@link Method}。
     * @throws IllegalStateException 当类型中没有声明该方法时。
     */
    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(StringUtils.format("No declared method. [class={0}, method={1}]",
                    clazz.getName(), name), e);
        }
    }

    /**
     * 获取类型中声明的方法。
     *
     * @param clazz 表示类型的 {@link Class}{@code <?>}。
     * @return 表示方法的 {@link Method}{@code []}。
     */
    public static Method[] getDeclaredMethods(Class<?> clazz) {
        return clazz.getDeclaredMethods();
    }

    /**
     * 获取类型中声明的字段。
     *
     * @param clazz 表示类型的 {@link Class}{@code <?>}。
     * @return 表示字段的 {@link Field}{@code []}。
     */
    public static Field[] getDeclaredFields(Class<?> clazz) {
        return clazz.getDeclaredFields();
    }

    /**
     * 获取类型中声明的构造方法。
     *
     * @param clazz 表示类型的 {@link Class}{@code <?>}。
     * @return 表示构造方法的 {@link Constructor}{@code <?>[]}。
     */
    public static Constructor<?>[] getDeclaredConstructors(Class<?> clazz) {
        return clazz.getDeclaredConstructors();
    }

    /**
     * 获取方法或构造方法的参数。
     *
     * @param executable 表示方法或构造方法的 {@link Executable}。
     * @return 表示参数的 {@link Parameter}{@code []}。
     */
    public static Parameter[] getParameters(Executable executable) {
        return executable.getParameters();
    }

    /**
     * 使用无参构造方法实例化类型，非公开的构造方法也可使用。
     *
     * @param clazz 表示类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示类型。
     * @return 表示新实例的 {@link T}。
     * @throws ObjectInstantiationException 当实例化失败时。
     */
    public static <T> T instantiate(Class<T> clazz) {
        Constructor<T> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new ObjectInstantiationException(StringUtils.format(
                    "No constructor without parameters. [class={0}]", clazz.getName()), e);
        }
        return instantiate(constructor);
    }

    /**
     * 使用构造方法实例化对象，非公开的构造方法也可使用。
     *
     * @param constructor 表示构造方法的 {@link Constructor}{@code <}{@link T}{@code >}。
     * @param args 表示构造参数的 {@link Object}{@code []}。
     * @param <T> 表示类型。
     * @return 表示新实例的 {@link T}。
     * @throws ObjectInstantiationException 当实例化失败时；构造方法抛出的异常为其原因。
     */
    public static <T> T instantiate(Constructor<T> constructor, Object... args) {
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new ObjectInstantiationException(StringUtils.format("Fail to instantiate object. [class={0}]",
                    constructor.getDeclaringClass().getName()), e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ObjectInstantiationException(StringUtils.format("Fail to instantiate object. [class={0}]",
                    constructor.getDeclaringClass().getName()), e);
        }
    }

    /**
     * 获取基本类型对应的包装类型，其他类型原样返回。
     *
     * @param clazz 表示类型的 {@link Class}{@code <?>}。
     * @return 表示包装类型或原类型的 {@link Class}{@code <?>}。
     */
    public static Class<?> ignorePrimitiveClass(Class<?> clazz) {
        return PRIMITIVE_WRAPPERS.getOrDefault(clazz, clazz);
    }

    /**
     * 获取方法的签名，形如 {@code com.example.Foo.bar(java.lang.String, int)}。
     *
     * @param method 表示方法的 {@link Method}。
     * @return 表示方法签名的 {@link String}。
     */
    public static String toString(Method method) {
        return method.getDeclaringClass().getName() + "." + method.getName() + "("
                + StringUtils.join(", ", Class::getTypeName, method.getParameterTypes()) + ")";
    }
}
