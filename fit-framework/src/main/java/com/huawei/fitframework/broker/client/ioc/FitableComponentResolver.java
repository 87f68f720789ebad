/*
 * Turns concrete classes that directly carry Fitable or FitableSuite into singleton component
 * briefs and passes each brief to the caller's callback; it skips any other class without
 * reporting anything.
 */
package com.huawei.fitframework.broker.client.ioc;

import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentResolver;

import java.lang.reflect.Modifier;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 表示服务实现组件的解析器：以 {@link Fitable} 或 {@link FitableSuite} 标注的类是单例组件。
 * <p>组件名为类上 {@link Alias} 的值，没有别名时为类的全名，因此按组件名注入的映射以别名为键。</p>
 */
public class FitableComponentResolver implements ComponentResolver {
    /**
     * Stereotype string given to every brief this resolver reports.
     */
    private static final String SINGLETON = "singleton";

    @Override
    public void resolve(Class<?> objectClass, Consumer<ComponentBrief> componentDetectedCallback) {
        // Interfaces and abstract classes cannot be instantiated, so they never become components,
        // even when annotated.
        if (objectClass.isInterface() || Modifier.isAbstract(objectClass.getModifiers())) {
            return;
        }
        // getDeclaredAnnotation ignores inherited annotations, so a subclass of an annotated class
        // is picked up only if it carries the annotation itself.
        if (objectClass.getDeclaredAnnotation(Fitable.class) == null
                && objectClass.getDeclaredAnnotation(FitableSuite.class) == null) {
            return;
        }
        // A missing or blank alias falls back to the binary class name; for a nested class, for
        // example, getName gives Outer$Inner.
        String name = Optional.ofNullable(objectClass.getDeclaredAnnotation(Alias.class))
                .map(Alias::value)
                .filter(StringUtils::isNotBlank)
                .orElse(objectClass.getName());
        componentDetectedCallback.accept(ComponentBrief.builder()
                .setComponentName(name)
                .setComponentClass(objectClass)
                .setStereotype(SINGLETON)
                .build());
    }
}
