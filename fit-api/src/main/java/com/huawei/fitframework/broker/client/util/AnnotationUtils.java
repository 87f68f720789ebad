package com.huawei.fitframework.broker.client.util;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

/**
 * 注解的工具类。
 *
 */
public class AnnotationUtils {
    /**
     * Every service method must carry exactly this name; isGenericableMethod compares it
     * case-sensitively.
     */
    private static final String GENERICABLE_METHOD_NAME = "process";
    /**
     * isMacroGenericableInterface accepts an interface only when a field of this name is the first
     * declared field.
     */
    private static final String GENERIC_ID_FIELD_NAME = "GENERIC_ID";

    private AnnotationUtils() {
    }

    /**
     * 判断服务接口是否标注了 {@link Genericable} 注解。
     *
     * @param genericableClass 表示待检测的服务接口的 {@link Class}{@code <?>}。
     * @return 若服务接口已标注 {@link Genericable} 注解，则为 {@code true}，否则为 {@code false}。
     */
    public static boolean isGenericableInterface(Class<?> genericableClass) {
        // Null and non-interface classes give false, even when a class carries Genericable. Only
        // an annotation declared directly on the interface counts.
        if (genericableClass != null && genericableClass.isInterface()) {
            return genericableClass.getDeclaredAnnotation(Genericable.class) != null;
        }
        return false;
    }

    /**
     * 判断服务接口是否未标注 {@link Genericable} 注解。
     *
     * @param genericableClass 表示待检测的服务接口的 {@link Class}{@code <?>}。
     * @return 若服务接口已标注 {@link Genericable} 注解，则为 {@code false}，否则为 {@code true}。
     */
    public static boolean isNotGenericableInterface(Class<?> genericableClass) {
        // Because null counts as not genericable, this returns true for null.
        return !isGenericableInterface(genericableClass);
    }

    /**
     * 获取服务接口中声明的服务 ID。
     * <p>服务接口必须声明 {@link Genericable} 注解。</p>
     *
     * @param genericableClass 表示服务接口的 {@link Class}{@code <?>}。
     * @return 表示服务接口中声明的服务 ID 的 {@link String}。
     * @throws IllegalArgumentException 如果 {@code genericableClass} 不是接口 {@link Class}
     * 或者 {@code genericableClass} 没有 {@link Genericable} 注解。
     */
    public static String getGenericableId(Class<?> genericableClass) {
        // Null is rejected first; otherwise the isInterface call below would throw
        // NullPointerException.
        Validation.notNull(genericableClass, "Class of genericable cannot be null.");
        if (!genericableClass.isInterface()) {
            throw new IllegalArgumentException(StringUtils.format(
                    "Class of genericable is not a interface. [class={0}]",
                    genericableClass.getName()));
        }
        Genericable genericable = genericableClass.getAnnotation(Genericable.class);
        if (genericable == null) {
            throw new IllegalArgumentException(StringUtils.format(
                    "Missing annotation declared on genericable class. [genericable={0}, annotation={1}]",
                    genericableClass.getName(),
                    Genericable.class.getName()));
        }
        // The value is returned as declared and may be blank, whereas listGenericableIds in
        // ProxyFactory drops blank ids.
        return genericable.value();
    }

    /**
     * 获取服务接口中声明的服务方法。
     * <p>服务接口中必须且有一个方法应该已随服务框架的注解处理流程被重命名为
     * {@link AnnotationUtils#GENERICABLE_METHOD_NAME 服务方法每父接口统一的函数名}。</p>
     *
     * @param genericableClass 表示服务接口的 {@link Class}{@code <?>}。
     * @return 表示服务接口中声明的服务方法 {@link Method}。
     * @throws IllegalArgumentException 如果 {@code genericableClass} 是 {@code null}。
     * @throws IllegalStateException 如果服务方法超过1个或没有。
     */
    public static Method getGenericableMethod(Class<?> genericableClass) {
        Validation.notNull(genericableClass, "Class of genericable cannot be null.");
        Method[] methods = ReflectionUtils.getDeclaredMethods(genericableClass);
        Method genericableMethod = null;
        // A second match fails at once rather than picking one, so exactly one non-static process
        // method must be declared. Overloads of process with different parameters count as
        // separate matches.
        for (Method method : methods) {
            if (isGenericableMethod(method)) {
                if (genericableMethod != null) {
                    throw new IllegalStateException(StringUtils.format(
                            "Multiply genericable methods declared. [class={0}]",
                            genericableClass.getName()));
                }
                genericableMethod = method;
            }
        }
        // Having no match is also an error, so this method never returns null.
        if (genericableMethod == null) {
            throw new IllegalStateException(StringUtils.format(
                    "No genericable method declared. [class={0}]",
                    genericableClass.getName()));
        }
        return genericableMethod;
    }

    /**
     * 判断方法是否为服务方法。
     * <p>非静态方法且具备标准的服务函数名的为服务方法。</p>
     *
     * @param method 表示待检测的方法的 {@link Method}。
     * @return 若方法是服务方法，则为 {@code true}，否则为 {@code false}。
     */
    public static boolean isGenericableMethod(Method method) {
        if (method == null) {
            return false;
        }
        int modifiers = method.getModifiers();
        // Static methods are excluded even when named process, so an interface can keep a static
        // helper of that name. A null method is simply not a service method.
        return !Modifier.isStatic(modifiers) && StringUtils.equals(method.getName(), GENERICABLE_METHOD_NAME);
    }

    /**
     * 判断是否为宏泛化服务接口。
     * <p>在服务框架的注解处理完成之后，
     * 服务接口的第一个字段即为服务 ID，常量字段名为 {@link AnnotationUtils#GENERIC_ID_FIELD_NAME 服务ID的字段名}，
     * 必须有且仅有一个方法。
     * </p>
     *
     * @param genericableClass 表示待检测的服务框架的 {@link Class}{@code <?>}。
     * @return 若是宏泛化服务接口，则为 {@code true}，否则为 {@code false}。
     */
    public static boolean isMacroGenericableInterface(Class<?> genericableClass) {
        // This covers null and non-interfaces, so the reflection calls below always get a valid
        // genericable interface.
        if (isNotGenericableInterface(genericableClass)) {
            return false;
        }
        Field[] fields = genericableClass.getDeclaredFields();
        // Only the first field that reflection returns is checked; a GENERIC_ID field at any other
        // position does not count. An interface with no fields is never macro.
        if (fields.length <= 0 || !StringUtils.equals(fields[0].getName(), GENERIC_ID_FIELD_NAME)) {
            return false;
        }
        // Any second declared method makes the interface non-macro, including a static one.
        Method[] methods = genericableClass.getDeclaredMethods();
        return methods.length == 1 && isGenericableMethod(methods[0]);
    }

    /**
     * 判断服务实现是否标注了 {@link Fit} 注解。
     *
     * @param element 表示服务实现的 {@link AnnotatedElement}。
     * @return 若服务实现已标注 {@link Fit} 注解，则为 {@code true}，否则为 {@code false}。
     */
    public static boolean isFitAnnotationDeclared(AnnotatedElement element) {
        return Optional.ofNullable(element)
                .map(ele -> ele.<Fit>getDeclaredAnnotation(Fit.class))
                .isPresent();
    }

    /**
     * 获取服务实现中声明的别名。
     *
     * @param element 表示服务实现的 {@link AnnotatedElement}。
     * @return 表示服务实现的别名的
     * {@link Optional}{@code <}{@link String}{@code >}。
     */
    public static Optional<String> getQualifiedAlias(AnnotatedElement element) {
        // A blank alias is treated as absent, e.g. alias = " " yields an empty Optional.
        return Optional.ofNullable(element)
                .map(ele -> ele.<Fit>getDeclaredAnnotation(Fit.class))
                .map(Fit::alias)
                .filter(StringUtils::isNotBlank);
    }

    /**
     * 获取服务实现中声明的策略名称。
     *
     * @param element 表示服务实现的 {@link AnnotatedElement}。
     * @return 表示服务实现的策略名称的 {@link String}。
     */
    public static String getQualifiedPolicy(AnnotatedElement element) {
        // Returns null rather than an empty value when the element is null or has no Fit
        // annotation.
        return Optional.ofNullable(element)
                .map(ele -> ele.<Fit>getDeclaredAnnotation(Fit.class))
                .map(AnnotationUtils::getPolicy)
                .orElse(null);
    }

    private static String getPolicy(Fit annotation) {
        // A non-blank alias overrides the declared policy, so the result is "ALIAS" whatever
        // policy holds.
        if (StringUtils.isNotBlank(annotation.alias())) {
            return "ALIAS";
        }
        return annotation.policy();
    }

    /**
     * 获取服务实现声明的注解。
     *
     * @param element 表示服务实现的 {@link AnnotatedElement}。
     * @return 表示服务实现的注解的
     * {@link Optional}{@code <}{@link Fit}{@code >}。
     */
    public static Optional<Fit> getFitAnnotation(AnnotatedElement element) {
        // Only a Fit annotation declared directly on the element counts.
        return Optional.ofNullable(element)
                .map(ele -> ele.<Fit>getDeclaredAnnotation(Fit.class));
    }
}
