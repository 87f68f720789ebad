/*
 * Wraps an object that already exists as a component factory. The brief is built from the object's
 * runtime class with the stereotype fixed to singleton, and every argument-free get returns that
 * same object.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;
import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;

/**
 * 表示直接获取的组件的工厂。
 *
 */
public class DirectComponentFactory extends AbstractComponentFactory {
    private final Object component;

    /**
     * 使用指定组件名称和组件信息初始化 {@link DirectComponentFactory} 类的新实例。
     *
     * @param name      表示指定的组件名称的 {@link String}。
     * @param component 表示指定的组件的 {@link Object}。
     */
    public DirectComponentFactory(String name, Object component) {
        super(createBrief(name, component));
        this.component = component;
    }

    /**
     * Called while building the argument to the super constructor, so the null check runs before
     * any brief exists. A blank name falls back to the fully qualified runtime class name; for
     * example, a null name with a java.util.ArrayList gives the name java.util.ArrayList.
     */
    private static ComponentBrief createBrief(String name, Object component) {
        Validation.notNull(component, "The component to create factory cannot be null.");
        return ComponentBrief.builder()
                .setComponentName(StringUtils.isBlank(name) ? component.getClass().getName() : name)
                .setComponentClass(component.getClass())
                .setStereotype("singleton")
                .build();
    }

    @Override
    public <T> T get(Object... initialArguments) {
        // The object is never constructed here, so a non-empty argument array is rejected. A null
        // or empty array returns the stored object.
        if (ArrayUtils.isNotEmpty(initialArguments)) {
            throw new ObjectInstantiationException(StringUtils.format(
                    "Cannot construct a singleton component with initial arguments. [class={0}]",
                    this.getComponentClass().getName()));
        }
        // Unchecked cast: a type mismatch shows up as a ClassCastException where the caller uses
        // the result.
        return (T) this.component;
    }
}
