/*
 * Registers Fit component classes as Spring bean definitions by scanning the configured packages
 * for classes annotated with FitableSuite or Fitable. When Spring calls
 * postProcessBeanDefinitionRegistry, the scanner registers each match in the registry. Each match
 * is named by FitBeanNameGenerator and located through the registry's own bean class loader.
 */
package com.huawei.fitframework.spring;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.lang.NonNull;

/**
 * BeanDefinition后置处理器范围扫描类
 *
 */
public class FitBeanDefinitionRegistryPostProcessor implements BeanDefinitionRegistryPostProcessor {
    /**
     * Package names handed unchanged to the scanner as its base packages.
     */
    private final List<String> scanPackage;

    public FitBeanDefinitionRegistryPostProcessor(List<String> scanPackage) {
        this.scanPackage = scanPackage;
    }

    /**
     * 根据扫描过滤器,扫描相应条件下的beanDefinition
     *
     * @param registry BeanDefinition 注册器
     * @throws BeansException Spring可能会抛出的异常
     */
    @Override
    public void postProcessBeanDefinitionRegistry(@NonNull BeanDefinitionRegistry registry) throws BeansException {
        // The registry must be a FitListableBeanFactory, because the cast below and its bean class
        // loader depend on it.
        Validation.isTrue(registry instanceof FitListableBeanFactory, "Registry is not $FitListableBeanFactory.");
        ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(registry);
        FitBeanNameGenerator annotationBeanNameGenerator = new FitBeanNameGenerator();
        // Scanned Fit classes are then named by their fully qualified class name instead of
        // Spring's default short name.
        scanner.setBeanNameGenerator(annotationBeanNameGenerator);
        scanner.addIncludeFilter(new AnnotationTypeFilter(FitableSuite.class));
        // These add to the scanner's default include filters, so Fit-annotated classes are picked
        // up along with Spring's usual component annotations.
        scanner.addIncludeFilter(new AnnotationTypeFilter(Fitable.class));
        FitListableBeanFactory beanFactory = (FitListableBeanFactory) registry;
        // Resolves classpath resources with the factory's class loader, so classes visible only to
        // that loader are found.
        DefaultResourceLoader resourceLoader = new DefaultResourceLoader(beanFactory.getBeanClassLoader());
        scanner.setResourceLoader(resourceLoader);
        scanner.scan(this.scanPackage.toArray(new String[0]));
    }

    /**
     * Spring Bean实例化前的自定义处理，可设置bean的属性，父属性，按照类型装配的逻辑等
     *
     * @param beanFactory Spring中的属性工厂接口
     * @throws BeansException Spring可能会抛出的异常
     */
    @Override
    public void postProcessBeanFactory(@NonNull ConfigurableListableBeanFactory beanFactory) throws BeansException {}
}
