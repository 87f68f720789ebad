package com.huawei.fitframework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示需要注入泛服务代理的字段或参数。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Fit {
    /**
     * 获取所调用的服务实现的别名。
     *
     * @return 表示服务实现别名的 {@link String}。
     */
    String alias() default "";

    /**
     * 获取路由的策略名称。
     *
     * @return 表示策略名称的 {@link String}。
     */
    String policy() default "";

    /**
     * 获取调用失败时的重试次数。
     *
     * @return 表示重试次数的 {@code int}。
     */
    int retry() default 0;
}
