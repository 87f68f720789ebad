package com.huawei.fitframework.broker.server.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为 {@link AbstractFilterSupplier} 指定过滤器的顺序，值越小越靠前。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FilterOrder {
    /**
     * 获取过滤器的顺序。
     *
     * @return 表示顺序的 {@code int}。
     */
    int value();
}
