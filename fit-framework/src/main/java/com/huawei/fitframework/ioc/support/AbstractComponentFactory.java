package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentFactory;

import lombok.Getter;

/**
 * {@link ComponentFactory} 的抽象实现类。
 *
 */
@Getter
public abstract class AbstractComponentFactory implements ComponentFactory {
    private final String componentName;
    private final Class<?> componentClass;
    private final boolean singleton;
    private final String stereotype;

    /**
     * 使用组件简述信息来实例化 {@link AbstractComponentFactory} 类的新实例。
     *
     * @param brief 表示组件简述信息的 {@link ComponentBrief}。
     * @throws IllegalArgumentException {@code brief} 为 {@code null}。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentName()} 返回值为 {@code null} 或空白。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentClass()} 返回值为 {@code null}。
     */
    public AbstractComponentFactory(ComponentBrief brief) {
        // The brief is validated and read once, so this factory keeps the values it had at
        // construction.
        Validation.notNull(brief, "The brief of a component cannot be null.");
        this.componentName = Validation.notBlank(brief.getComponentName(),
                "Name of a component cannot be null or an empty string.");
        this.componentClass = Validation.notNull(brief.getComponentClass(), "Class of a component cannot be null.");
        // The flag comes from the brief's isSingleton, which an implementation may override, not
        // from the stereotype string.
        this.singleton = brief.isSingleton();
        this.stereotype = brief.getStereotype();
    }

    @Override
    public String toString() {
        // Never null here, because this is a non-null brief, so the orElse branch is not taken.
        return ComponentBrief.toString(this).orElse(null);
    }
}
