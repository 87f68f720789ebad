package com.huawei.fitframework.broker.server.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为 {@link FitServletSupplier} 指定 Servlet 映射的 URL。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestMapping {
    /**
     * 获取 Servlet 映射的 URL。
     *
     * @return 表示 URL 映射的 {@link String}，例如 {@code /fit} 或 {@code /*}。
     */
    String value();
}
