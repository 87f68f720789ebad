/*
 * Restricts a Spring classpath scan with annotation filters and package-prefix exclusions, then
 * hands off to the standard scan, which registers each candidate found. The setters only store
 * settings. doScan turns them into include and exclude type filters just before the parent scan
 * runs, so every setter must be called before doScan. Package exclusion is a plain string prefix
 * test on the fully qualified class name.
 */
package com.huawei.fitframework.spring.scan;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.Setter;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.lang.NonNull;

/**
 * FIT包bean的扫描器，重写父类doScan，扫描指定路径下的所有Bean
 */
public class FitBeanDefinitionScanner extends ClassPathBeanDefinitionScanner {
    /**
     * Prefixes are matched against fully qualified class names. The list starts empty, so no class
     * is excluded by package until setExcludePackages is called.
     */
    private List<String> excludePackages = Collections.emptyList();

    /**
     * Each annotation becomes an AnnotationTypeFilter include filter. When the scanner is built
     * with default filters off, an empty list lets no class pass the include step.
     */
    @Setter
    private List<Class<? extends Annotation>> includeAnnotations = Collections.emptyList();

    /**
     * Spring checks exclude filters before include filters, so an annotation listed here rejects a
     * class even if that class also carries an include annotation.
     */
    @Setter
    private List<Class<? extends Annotation>> excludeAnnotations = Collections.emptyList();

    /**
     * 基于给定的 bean 定义注册构造函数 {@link FitBeanDefinitionScanner}。
     *
     * @param registry 表示要扫描组件的 bean 定义注册器
     * @param useDefaultFilters 若是{@code true}，则启用默认过滤器
     */
    public FitBeanDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters);
    }

    @Override
    protected Set<BeanDefinitionHolder> doScan(@NonNull String... basePackages) {
        // The filters are built from the lists as they stand when the scan starts, not when the
        // setters run.
        this.includeAnnotations.forEach(annotation -> this.addIncludeFilter(new AnnotationTypeFilter(annotation)));
        this.excludeAnnotations.forEach(annotation -> this.addExcludeFilter(new AnnotationTypeFilter(annotation)));
        // A filter returning true excludes the class. For example, with excludePackages ["com.a"],
        // class com.a.B is rejected.
        this.addExcludeFilter((metadataReader, metadataReaderFactory) -> this.filterPackage(metadataReader));
        return super.doScan(basePackages);
    }

    /**
     * 将需要过滤的包设置为路径集合。
     *
     * @param excludePackages 表示需要过滤的包的路径的 {@link String[]}。
     */
    public void setExcludePackages(String[] excludePackages) {
        // Arrays.asList returns a fixed-size view backed by the given array, and a null array
        // throws NullPointerException.
        this.excludePackages = Arrays.asList(excludePackages);
    }

    /**
     * An empty prefix list yields false for every class, so no class is excluded by package.
     */
    private boolean filterPackage(MetadataReader metadataReader) {
        String className = metadataReader.getClassMetadata().getClassName();
        return this.excludePackages.stream().anyMatch(className::startsWith);
    }
}
