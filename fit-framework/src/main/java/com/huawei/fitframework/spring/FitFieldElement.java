/*
 * Injects one Fit-annotated field by asking the Fit container's dependency resolver for a value
 * and writing that value into the bean reflectively. FitInstantiationAwareBeanPostProcessor
 * creates one such element per field.
 */
package com.huawei.fitframework.spring;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.Field;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.annotation.InjectionMetadata;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

/**
 * 通过Fit的依赖解析器为字段注入值的注入元素
 */
@Slf4j
public class FitFieldElement extends InjectionMetadata.InjectedElement {
    private final FitListableBeanFactory beanFactory;

    public FitFieldElement(FitListableBeanFactory beanFactory, Field field) {
        // The null argument is the property descriptor, which does not apply to a field element.
        super(field, null);
        this.beanFactory = beanFactory;
    }

    @Override
    protected void inject(@NonNull Object bean, @Nullable String beanName, @Nullable PropertyValues pvs) {
        Field field = ObjectUtils.cast(this.member);
        // Resolution uses an empty component brief together with the target bean and the field.
        DependencyResolvingResult result = this.beanFactory.getComponentRegistry()
                .getContainer()
                .getDependencyResolver()
                .resolve(ComponentBrief.builder().build(), bean, field);
        // An unresolved dependency aborts injection; the message names the field's type, not the
        // field itself.
        if (!result.isResolved()) {
            throw new IllegalStateException(StringUtils.format("Fail to resolve fit bean. [Field={0}]",
                    field.getType().getName()));
        }
        ReflectionUtils.setField(bean, field, result.getValue());
    }
}
