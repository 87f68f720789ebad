/*
 * When Spring processes the import, this class reads the FitBeanScan attributes of the importing
 * class, builds a FitBeanDefinitionScanner from them and runs it, which registers the found bean
 * definitions in the given registry. Spring supplies the resource loader through the
 * ResourceLoaderAware callback, and the loader is passed to the scanner when it is present.
 * Default filters are off, so only classes matching an includeAnnotation entry become beans.
 */
package com.huawei.fitframework.spring.scan;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.lang.NonNull;
import org.springframework.util.ClassUtils;

/**
 * 用来处理{@link FitBeanScan }的注解类
 */
public class FitBeanScannerRegistrar implements ImportBeanDefinitionRegistrar, ResourceLoaderAware {
    /**
     * Each constant must equal the name of a FitBeanScan member. If a member is renamed without
     * updating its constant, the attribute lookup throws.
     */
    private static final String BASE_PACKAGE = "basePackage";
    private static final String EXCLUDE_PACKAGE = "excludePackage";
    private static final String INCLUDE_ANNOTATION = "includeAnnotation";
    private static final String EXCLUDE_ANNOTATION = "excludeAnnotation";

    private ResourceLoader resourceLoader;

    @Override
    public void setResourceLoader(@NonNull ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata,
            @NonNull BeanDefinitionRegistry beanDefinitionRegistry) {
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
                annotationMetadata.getAnnotationAttributes(FitBeanScan.class.getName()));
        // fromMap returns null when the importing class has no FitBeanScan attributes, and then
        // nothing is scanned.
        if (attributes == null) {
            return;
        }
        FitBeanDefinitionScanner scanHandler = this.createScanHandler(beanDefinitionRegistry, attributes);
        // Spring's scanner rejects an empty package array, so an empty basePackage scans the
        // package of the importing class.
        String[] basePackages = this.getPackage(attributes, BASE_PACKAGE);
        // Example: if com.example.app.Config carries the annotation with no basePackage, the scan
        // covers com.example.app. The returned holders are not used, because the scan itself
        // registers the definitions.
        scanHandler.doScan(basePackages.length > 0
                ? basePackages
                : new String[] {ClassUtils.getPackageName(annotationMetadata.getClassName())});
    }

    private FitBeanDefinitionScanner createScanHandler(BeanDefinitionRegistry beanDefinitionRegistry,
            AnnotationAttributes attributes) {
        // Passing false turns off Spring's default component filters, so the include annotations
        // are the only way a class becomes a candidate.
        FitBeanDefinitionScanner scanHandle = new FitBeanDefinitionScanner(beanDefinitionRegistry, false);

        // The loader is null if Spring has not called setResourceLoader, and the scanner then
        // keeps the loader it set up on construction.
        if (this.resourceLoader != null) {
            scanHandle.setResourceLoader(this.resourceLoader);
        }
        // These setters must run before doScan, because the scanner turns the lists into filters
        // only when the scan starts.
        scanHandle.setBeanNameGenerator(new FitBeanNameGenerator());
        scanHandle.setExcludePackages(this.getPackage(attributes, EXCLUDE_PACKAGE));
        scanHandle.setIncludeAnnotations(this.getAnnotationAttributes(attributes, INCLUDE_ANNOTATION));
        scanHandle.setExcludeAnnotations(this.getAnnotationAttributes(attributes, EXCLUDE_ANNOTATION));
        return scanHandle;
    }

    /**
     * Each class read from the attribute is cast to an annotation type, which the annotation
     * member's declared type allows. An empty attribute gives an empty list.
     */
    private List<Class<? extends Annotation>> getAnnotationAttributes(AnnotationAttributes attrs, String key) {
        Class<?>[] annotationArray = attrs.getClassArray(key);
        if (annotationArray.length == 0) {
            annotationArray = new Class<?>[0];
        }
        return Arrays.stream(annotationArray)
                .map(clazz -> (Class<? extends Annotation>) clazz)
                .collect(Collectors.toList());
    }

    /**
     * Returns the attribute's string array as is. An empty result means no exclusions for
     * excludePackage, and means the importing package is used for basePackage.
     */
    private String[] getPackage(AnnotationAttributes attributes, String key) {
        String[] packages = attributes.getStringArray(key);
        if (packages.length == 0) {
            packages = new String[0];
        }
        return packages;
    }
}
