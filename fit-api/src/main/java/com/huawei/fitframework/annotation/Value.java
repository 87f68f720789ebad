package com.huawei.fitframework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示需要注入配置值的字段或参数，值的形式为 {@code ${key}}。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Value {
    /**
     * 获取配置项的占位符。
     *
     * @return 表示配置项占位符的 {@link String}。
     */
    String value();

    /**
     * 获取配置中心中配置的路径。
     *
     * @return 表示配置路径的 {@link String}。
     */
    String configPath() default "";
}
