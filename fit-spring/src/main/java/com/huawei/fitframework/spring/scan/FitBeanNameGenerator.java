/*
 * Names beans exactly as Spring's AnnotationBeanNameGenerator does, because generateBeanName only
 * forwards to the parent. It gives the scanner a separate generator type to use.
 */
package com.huawei.fitframework.spring.scan;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.lang.NonNull;

/**
 * 生成 Bean 名称的类
 */
public class FitBeanNameGenerator extends AnnotationBeanNameGenerator {
    @Override
    @NonNull
    public String generateBeanName(@NonNull BeanDefinition definition, @NonNull BeanDefinitionRegistry registry) {
        return super.generateBeanName(definition, registry);
    }
}
