package com.huawei.fitframework.broker.server.http;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.Validation;

import javax.servlet.Servlet;

/**
 * 表示向 HTTP 服务器提供 Servlet 的组件。
 * <p>实现类需标注 {@link RequestMapping} 来指定映射的 URL。</p>
 */
@Genericable
public interface FitServletSupplier {
    /**
     * 获取待注册的 Servlet。
     *
     * @return 表示 Servlet 的 {@link Servlet}。
     */
    Servlet servlet();

    /**
     * 获取 Servlet 的名称，在同一服务器中唯一。
     *
     * @return 表示名称的 {@link String}，默认为实现类的全名。
     */
    default String name() {
        return this.getClass().getName();
    }

    /**
     * 获取 Servlet 映射的 URL。
     *
     * @return 表示 URL 映射的 {@link String}，取自实现类上的 {@link RequestMapping}。
     * @throws IllegalArgumentException 当实现类未标注 {@link RequestMapping} 时。
     */
    default String mapping() {
        RequestMapping requestMapping = Validation.notNull(this.getClass().getAnnotation(RequestMapping.class),
                "No request mapping of servlet. [servlet={0}]",
                this.name());
        return requestMapping.value();
    }
}
