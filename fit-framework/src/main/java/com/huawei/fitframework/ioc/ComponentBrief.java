package com.huawei.fitframework.ioc;

import com.huawei.fitframework.ioc.support.DefaultComponentBrief;

import java.util.Locale;
import java.util.Optional;

/**
 * 表示组件的简略信息。
 *
 */
public interface ComponentBrief {
    /**
     * 获取组件的名字。
     *
     * @return 表示组件名字的 {@link String}。
     */
    String getComponentName();

    /**
     * 获取组件的类型。
     *
     * @return 表示组件类型的 {@link Class}{@code <}{@link T}{@code >}。
     */
    Class<?> getComponentClass();

    /**
     * 获取一个值，该值指示该组件是否为单例的。
     *
     * @return {@code true} 表示该组件是单例的；否则表示该组件是多例的。
     */
    default boolean isSingleton() {
        // Only a stereotype equal to "singleton", ignoring case, counts as singleton. Any other
        // value, including null, means multi-instance.
        return "singleton".equalsIgnoreCase(this.getStereotype());
    }

    /**
     * 获取该组件的构造方式。
     *
     * @return 表示构造方式的 {@link String}。
     */
    String getStereotype();

    /**
     * 创建该接口对应的默认构建器。
     *
     * @return 表示该接口默认构建器的 {@link Builder}。
     */
    static Builder builder() {
        // Each call returns a new builder, so no builder state is shared between callers.
        return new DefaultComponentBrief.Builder();
    }

    /**
     * 获取表示组件的简略信息的字符串。
     *
     * @param brief 表示的组件简略信息的 {@link ComponentBrief}。
     * @return 若 {@code brief} 为 {@code null}，则返回最终为 {@code null}；否则返回表示该组件简略信息的字符串。
     */
    static Optional<String> toString(ComponentBrief brief) {
        // Locale.ROOT keeps the text independent of the default locale. A null brief yields an
        // empty Optional. A non-null brief whose component class is null throws
        // NullPointerException from getName.
        return Optional.ofNullable(brief)
                .map(componentBrief -> String.format(Locale.ROOT,
                        "[componentName=%s, componentClass=%s, stereotype=%s]",
                        componentBrief.getComponentName(),
                        componentBrief.getComponentClass().getName(),
                        componentBrief.getStereotype()));
    }

    /**
     * 表示组件简略信息的构建器。
     */
    interface Builder {
        /**
         * 设置组件的名字。
         *
         * @param componentName 表示组件名字的 {@link String}。
         * @return 表示当前构建器的 {@link Builder}。
         */
        Builder setComponentName(String componentName);

        /**
         * 设置组件的类型。
         *
         * @param componentClass 表示组件类型的 {@link Class}{@code <}{@link T}{@code >}。
         * @return 表示当前构建器的 {@link Builder}。
         */
        Builder setComponentClass(Class<?> componentClass);

        /**
         * 设置组件构造方式。
         *
         * @param stereotype 表示组件构造方式的 {@link String}。
         * @return 表示当前构建器的 {@link Builder}。
         */
        Builder setStereotype(String stereotype);

        /**
         * 构造组件的简述信息。
         *
         * @return 表示所构造的组件简述信息的 {@link ComponentBrief}。
         */
        ComponentBrief build();
    }
}
