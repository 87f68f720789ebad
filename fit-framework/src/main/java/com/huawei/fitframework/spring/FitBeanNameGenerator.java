/*
 * Chooses bean names during scanning: a class carrying FitableSuite or Fitable is named by its
 * fully qualified class name, and any other class gets Spring's annotation-based default name. The
 * class is loaded through the registry's bean class loader so that its annotations can be
 * inspected.
 */
package com.huawei.fitframework.spring;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.lang.NonNull;

/**
 * 对beanDefinition生成Fit Bean id
 *
 */
@Slf4j
public class FitBeanNameGenerator extends AnnotationBeanNameGenerator {
    /**
     * Annotation types that mark a Fit bean; one of them among the class's getAnnotations result
     * is enough.
     */
    private static final Set<Class<? extends Annotation>> FIT_SERVICE_ANNOTATION_SET = new HashSet<>(2);

    static {
        FIT_SERVICE_ANNOTATION_SET.add(FitableSuite.class);
        FIT_SERVICE_ANNOTATION_SET.add(Fitable.class);
    }

    /**
     * 根据beanDefinition和FitListableBeanFactory中的分类器分类，Fit Bean使用beanDefinition的全限定类名，否则使用Spring默认的命名规则
     *
     * @param definition beanDefinition
     * @param registry beanDefinition存储器
     * @return bean id
     */
    @Override
    public String generateBeanName(@NonNull BeanDefinition definition, @NonNull BeanDefinitionRegistry registry) {
        // Assumes the registry is a FitListableBeanFactory; the cast is not checked here.
        return getName(definition, ObjectUtils.cast(registry));
    }

    private String getName(BeanDefinition definition, FitListableBeanFactory registry) {
        String beanClassName = definition.getBeanClassName();
        // For example, a Fitable class a.b.Foo is named a.b.Foo rather than Spring's default foo.
        return isFitBean(beanClassName, registry) ? beanClassName : super.generateBeanName(definition, registry);
    }

    private boolean isFitBean(String beanClassName, FitListableBeanFactory factory) {
        try {
            // Throws NullPointerException when the factory has no bean class loader.
            Class<?> clazz = Objects.requireNonNull(factory.getBeanClassLoader()).loadClass(beanClassName);
            return Arrays.stream(clazz.getAnnotations())
                    .anyMatch(annotation -> FIT_SERVICE_ANNOTATION_SET.contains(annotation.annotationType()));
        } catch (ClassNotFoundException e) {
            log.debug("Load class failed. [className={}, errorMsg={}]", beanClassName, e.getMessage(), e);
            log.error("Load class failed. [className={}, errorMsg={}]", beanClassName, e.getMessage());
            // A class that cannot be loaded is logged at both levels and then receives the Spring
            // default name.
            return false;
        }
    }
}
