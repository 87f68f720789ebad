/*
 * Records, as each Spring bean finishes initialization, which of its fields carry @Fit or @Value,
 * and fills those fields later once FIT is running. postProcessAfterInitialization only stores
 * (bean, name, field) tasks in two sets and returns the bean unchanged. autowireFitField and
 * autowireValueField, called by FitStarter after startup, resolve each task through the
 * ProxyContext and set the field reflectively.
 */
package com.huawei.fitframework.spring.inject;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.runtime.proxy.ProxyContext;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;

/**
 * 用于处理{@link Fit}和{@link Value}注解的处理器。
 * <p>将所有{@link Fit}和{@link Value}注解的{@link Field}注入工作延迟到{@link com.huawei.fitframework.spring.listener.FitStarter}中完成。</p>
 */
@Component
public class FitInjectProcessor implements BeanPostProcessor, Ordered {
    /**
     * Tasks compare by bean, bean name and field, so processing the same bean twice adds no
     * duplicate task.
     */
    private final Set<InjectTask> fitInjectTaskSet = new HashSet<>();
    private final Set<InjectTask> valueInjectTaskSet = new HashSet<>();

    @Override
    public Object postProcessAfterInitialization(Object bean, @NonNull String beanName) throws BeansException {
        // Only fields declared on the bean's runtime class are inspected, not inherited ones; a
        // field with both annotations gets a task in each set.
        Field[] declaredFields = bean.getClass().getDeclaredFields();
        Stream.of(declaredFields)
                .filter(field -> field.isAnnotationPresent(Fit.class))
                .map(field -> new InjectTask(bean, beanName, field))
                .forEach(this.fitInjectTaskSet::add);

        Stream.of(declaredFields)
                .filter(field -> field.isAnnotationPresent(Value.class))
                .map(field -> new InjectTask(bean, beanName, field))
                .forEach(this.valueInjectTaskSet::add);
        return bean;
    }

    @Override
    public int getOrder() {
        // The lowest possible order value gives this processor precedence over other ordered
        // post-processors.
        return Integer.MIN_VALUE;
    }

    /**
     * 处理{@link Fit}注解的{@link Field}注入。
     *
     * @param context 表示代理上下文的 {@link ProxyContext}。
     */
    public void autowireFitField(ProxyContext context) {
        this.fitInjectTaskSet.forEach(injectTask -> {
            // HashSet iteration order is unspecified, so tasks are injected in no particular
            // order.
            Object proxy = context.getFitProxy(injectTask.bean, injectTask.beanName, injectTask.field);
            ReflectionUtils.setField(injectTask.bean, injectTask.field, proxy);
        });
    }

    /**
     * 处理{@link Value}注解的{@link Field}注入。
     *
     * @param context 表示代理上下文的 {@link ProxyContext}。
     */
    public void autowireValueField(ProxyContext context) {
        this.valueInjectTaskSet.forEach(injectTask -> {
            Object proxy = context.getConfigValue(injectTask.bean, injectTask.beanName, injectTask.field);
            ReflectionUtils.setField(injectTask.bean, injectTask.field, proxy);
        });
    }

    /**
     * Lombok's equals and hashCode over all three fields are what the set deduplication relies on.
     */
    @EqualsAndHashCode
    private static class InjectTask {
        private final Object bean;
        private final String beanName;
        private final Field field;

        public InjectTask(Object bean, String beanName, Field field) {
            this.bean = bean;
            this.beanName = beanName;
            this.field = field;
        }
    }
}
