/*
 * Decides whether instances of a class can be assigned to a generic type. For a parameterized
 * target, match checks the raw type first. resolveArguments then walks the superclass and
 * interfaces of the class, carrying type-variable bindings, to find the arguments the class
 * supplies for that raw type. matchArgument compares each one with the expected argument, and
 * isAssignable recurses back into match for wildcard bounds.
 */
package com.huawei.fitframework.core.common.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * 为判断类型能否赋值给泛型类型提供工具方法。
 */
public final class TypeMatcher {
    private TypeMatcher() {}

    /**
     * 判断类型的实例能否赋值给期望的类型。
     * <p>期望类型为 {@link Class} 时按 {@link Class#isAssignableFrom(Class)} 判断；为 {@link ParameterizedType} 时，
     * 原始类型须可赋值，且 {@code clazz} 在其类型层次中为该原始类型给出的各类型参数须与期望的类型参数相同，
     * 或满足期望的通配符的上下界；未被 {@code clazz} 确定的类型参数视为匹配。期望类型为 {@link WildcardType} 或
     * {@link TypeVariable} 时按其上下界判断。</p>
     *
     * @param clazz 表示实际类型的 {@link Class}{@code <?>}。
     * @param expected 表示期望类型的 {@link Type}。
     * @return 若能赋值，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean match(Class<?> clazz, Type expected) {
        if (expected instanceof Class) {
            return ((Class<?>) expected).isAssignableFrom(clazz);
        } else if (expected instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) expected;
            Class<?> rawType = (Class<?>) parameterizedType.getRawType();
            if (!rawType.isAssignableFrom(clazz)) {
                return false;
            }
            // For example, a class extending ArrayList<String> checked against List<? extends
            // CharSequence> resolves to [String]. The wildcard's upper bound CharSequence then
            // leads to match(String, CharSequence), which is true.
            Type[] actualArguments = resolveArguments(clazz, rawType, Collections.emptyMap());
            Type[] expectedArguments = parameterizedType.getActualTypeArguments();
            for (int i = 0; i < expectedArguments.length; i++) {
                // Both arrays are indexed by the raw type's parameter positions, so they line up
                // one to one.
                if (!matchArgument(actualArguments[i], expectedArguments[i])) {
                    return false;
                }
            }
            return true;
        } else if (expected instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) expected;
            // A lower bound requires clazz to be a supertype of the bound, so ? super Integer
            // accepts Number but rejects String.
            return Stream.of(wildcardType.getUpperBounds()).allMatch(bound -> match(clazz, bound))
                    && Stream.of(wildcardType.getLowerBounds()).allMatch(bound -> isAssignable(bound, clazz));
        } else if (expected instanceof TypeVariable) {
            return Stream.of(((TypeVariable<?>) expected).getBounds()).allMatch(bound -> match(clazz, bound));
        } else {
            return false;
        }
    }

    private static boolean matchArgument(Type actual, Type expected) {
        // An argument still left as a type variable was not fixed anywhere in the hierarchy of
        // clazz, so it matches any expected argument.
        if (actual instanceof TypeVariable) {
            return true;
        }
        if (expected instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) expected;
            return Stream.of(wildcardType.getUpperBounds()).allMatch(bound -> isAssignable(bound, actual))
                    && Stream.of(wildcardType.getLowerBounds()).allMatch(bound -> isAssignable(actual, bound));
        }
        // Arguments without a wildcard must be equal exactly, so an expected List<Object> rejects
        // a class that supplies String.
        return expected.equals(actual);
    }

    private static boolean isAssignable(Type target, Type source) {
        if (source instanceof Class) {
            return match((Class<?>) source, target);
        }
        if (source instanceof ParameterizedType) {
            // A parameterized source passes if it equals the target, or if its raw class matches
            // the target.
            return target.equals(source) || match((Class<?>) ((ParameterizedType) source).getRawType(), target);
        }
        // Sources that are neither classes nor parameterized types, such as type variables, are
        // accepted.
        return true;
    }

    /**
     * 在 {@code current} 的类型层次中查找 {@code target}，返回为其各类型参数给出的实际类型；未确定的类型参数以类型变量表示。
     */
    private static Type[] resolveArguments(Type current, Class<?> target, Map<TypeVariable<?>, Type> bindings) {
        Class<?> rawType;
        // Each type parameter at this level is bound to its argument, looked up through the
        // caller's bindings. For example, with class A extends B<String> and B<T> implements
        // List<T>, T binds to String at B<String>, and then List's E resolves through T to String.
        Map<TypeVariable<?>, Type> localBindings = new HashMap<>();
        if (current instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) current;
            rawType = (Class<?>) parameterizedType.getRawType();
            TypeVariable<?>[] variables = rawType.getTypeParameters();
            Type[] arguments = parameterizedType.getActualTypeArguments();
            for (int i = 0; i < variables.length; i++) {
                localBindings.put(variables[i], bindings.getOrDefault(arguments[i], arguments[i]));
            }
        } else if (current instanceof Class) {
            rawType = (Class<?>) current;
        } else {
            // Returning null means the target was not found along this branch.
            return null;
        }
        // Parameters that no subtype bound stay as their own type variables.
        if (rawType == target) {
            return Stream.of(rawType.getTypeParameters())
                    .map(variable -> localBindings.getOrDefault(variable, variable))
                    .toArray(Type[]::new);
        }
        List<Type> supertypes = new ArrayList<>();
        if (rawType.getGenericSuperclass() != null) {
            supertypes.add(rawType.getGenericSuperclass());
        }
        Collections.addAll(supertypes, rawType.getGenericInterfaces());
        // The superclass is searched before the interfaces, and the first branch that finds the
        // target wins.
        for (Type supertype : supertypes) {
            Type[] arguments = resolveArguments(supertype, target, localBindings);
            if (arguments != null) {
                return arguments;
            }
        }
        return null;
    }
}
