package com.huawei.fitframework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示泛服务的实现。标注在类上表示该类为服务实现组件，标注在方法上表示该方法实现指定的泛服务。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Fitable {
    /**
     * 获取所实现的泛服务的接口。
     *
     * @return 表示泛服务接口的 {@link Class}。
     */
    Class<?> generic() default Void.class;

    /**
     * 获取服务实现的唯一标识。
     *
     * @return 表示服务实现标识的 {@link String}。
     */
    String id() default "";
}
