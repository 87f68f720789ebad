package com.huawei.fitframework.ioc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;

/**
 * 表示依赖项解析器。
 *
 */
public interface DependencyResolver {
    /**
     * 判断给定构造方法是否可作为该组件的构造方法。
     *
     * @param constructor 表示待判断构造方法的 {@link Constructor}。
     * @return {@code true} 表示该方法是该组件的构造方法；否则为 {@code false}。
     */
    boolean isPreferredConstructor(Constructor<?> constructor);

    /**
     * 检查给定组件依赖是否可解析。
     *
     * @param component 表示待检查组件的 {@link ComponentBrief}。
     * @param parameter 表示待检查参数的 {@link Parameter}。
     * @return {@code true} 可以解析该依赖；否则为 {@code false}。
     */
    boolean isResolvable(ComponentBrief component, Parameter parameter);

    /**
     * 检查给定组件依赖是否可解析。
     *
     * @param component 表示待检查组件的 {@link ComponentBrief}。
     * @param field 表示待检查注入字段的 {@link Field}。
     * @return {@code true} 可以解析该依赖；否则为 {@code false}。
     */
    boolean isResolvable(ComponentBrief component, Field field);

    /**
     * 将组件所依赖的参数解析为所需实例。
     *
     * @param component 表示依赖所属组件的 {@link ComponentBrief}。
     * @param parameter 表示依赖所属的组件的参数列项的 {@link Parameter}。
     * @return 表示依赖项解析结果的 {@link DependencyResolvingResult}。
     */
    DependencyResolvingResult resolve(ComponentBrief component, Parameter parameter);

    /**
     * 将组件所依赖的字段解析为所需实例。
     *
     * @param component 表示依赖所属组件的 {@link ComponentBrief}。
     * @param bean 表示组件的实例的 {@link Object}。
     * @param field 表示依赖所属的组件的参数字段的 {@link Field}。
     * @return 表示依赖项解析结果的 {@link DependencyResolvingResult}。
     */
    DependencyResolvingResult resolve(ComponentBrief component, Object bean, Field field);
}
