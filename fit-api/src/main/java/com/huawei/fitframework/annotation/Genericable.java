package com.huawei.fitframework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示泛服务的接口。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Genericable {
    /**
     * 获取泛服务的唯一标识。
     *
     * @return 表示泛服务标识的 {@link String}。
     */
    String value() default "";
}
