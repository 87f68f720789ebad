package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.util.ReflectionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * 为组件扫描执行解析的组件解析器。
 *
 */
@FunctionalInterface
public interface ComponentResolver {
    /**
     * 在一个类上执行组件简述信息的解析。
     *
     * @param objectClass 表示当前总在执行解析的类型的 {@link Class}。
     * @param componentDetectedCallback 表示用于处理当组件简述信息被探测到的回调的 {@link Consumer}{@code <}{@link ComponentBrief}{@code >}，可能会传入
     * {@code null}。
     * @throws IllegalArgumentException {@code objectClass} 为 {@code null}。
     */
    void resolve(Class<?> objectClass, Consumer<ComponentBrief> componentDetectedCallback);

    /**
     * 将多个组件解析器组合成一个复合式组件解析器。
     * <p>在给定输入时，相应的组件解析器将按照 {@code resolvers} 的顺序进行解析。</p>
     *
     * @param resolvers 表示待组合的多个组件解析器的 {@link ComponentResolver}{@code []}。
     * @return 表示组合后的组件解析器的 {@link ComponentResolver}。
     */
    static ComponentResolver combine(ComponentResolver... resolvers) {
        // A null array returns null rather than a no-op resolver, so callers must check the result
        // before using it.
        if (resolvers == null) {
            return null;
        }
        // Null entries are dropped once, here, so the combined resolver never calls a null
        // element. The array is copied into a new list at this point, so later changes to it have
        // no effect.
        List<ComponentResolver> actualResolvers = Arrays.stream(resolvers)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        return (objectClass, componentDetectedCallback) -> {
            // Resolvers run in array order and share the same callback. An exception from one
            // resolver stops the ones after it.
            for (ComponentResolver resolver : actualResolvers) {
                resolver.resolve(objectClass, componentDetectedCallback);
            }
        };
    }

    /**
     * 实例化一个 {@link ComponentResolver.Factory} 来创建特定类型的 {@link ComponentResolver}。
     *
     * @param factoryClass 表示特定 {@link ComponentResolver} 工厂类型的 {@code Class<? extends }{@link
     * Factory}{@code >}。
     * @param container 表示用于初始化的 {@link ComponentContainer}。
     * @return 表示将实例化的特定类型 {@link ComponentResolver} 的 {@link ComponentResolver}。
     * @throws NullPointerException {@code factoryClass} 为 {@code null}。
     */
    static ComponentResolver instantiate(Class<? extends Factory> factoryClass, ComponentContainer container) {
        // A new factory instance is created on every call, and create is invoked on it with the
        // given container.
        return ReflectionUtils.instantiate(factoryClass).create(container);
    }

    /**
     * 表示用于创建 {@link ComponentResolver} 的工厂。
     * <p>对于自定义的 {@link ComponentResolver}，最好在其伴随类型中提供一个 {@link Factory}。</p>
     * <p>当配置中使用类型名时，组件扫描器将实例化一个 {@link Factory} 来创建组件解析器。</p>
     */
    @FunctionalInterface
    interface Factory {
        /**
         * 创建一个组件解析器。
         *
         * @param container 表示用于初始化的 {@link ComponentContainer}。
         * @return 表示新创建的组件解析器的 {@link ComponentResolver}。
         */
        ComponentResolver create(ComponentContainer container);
    }
}
