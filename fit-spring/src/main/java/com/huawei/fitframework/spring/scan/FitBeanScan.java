package com.huawei.fitframework.spring.scan;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 开启FIT包Bean扫描的注解
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Import(FitBeanScannerRegistrar.class)
@Documented
public @interface FitBeanScan {
    /**
     * 设置需要扫描的包的路径。
     *
     * @return 表示需要扫描的包的路径的 {@link String[]}。
     */
    String[] basePackage() default {};

    /**
     * 设置不需要扫描的包的路径。
     *
     * @return 表示不需要扫面的包的路径的 {@link String[]}。
     */
    String[] excludePackage() default {};

    /**
     * 设置需要保留的包含注解的类的注解列表。
     *
     * @return 表示需要保留的包含注解的类的注解列表的 {@link Class}{@code []}。
     */
    Class<? extends Annotation>[] includeAnnotation() default {};

    /**
     * 设置需要过滤的包含注解的类的注解列表。
     *
     * @return 表示需要过滤的包含注解的类的注解列表的 {@link Class}{@code []}。
     */
    Class<? extends Annotation>[] excludeAnnotation() default {};
}
