package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Optional;

/**
 * 表示 REST 映射仓库的接口。
 */
@Genericable
@FunctionalInterface
public interface MappingRepository {
    /**
     * 获取 REST 映射。
     *
     * @param requestUri 表示请求 uri 的 {@link String}。
     * @param httpMethod 表示请求方法的 {@link HttpMethod}。
     * @return 表示 REST 映射的 {@link Optional}{@code <}{@link RestMapping}{@code >}。
     */
    Optional<RestMapping> get(String requestUri, HttpMethod httpMethod);

    /**
     * 获取 REST 映射。
     *
     * @param requestUri 表示请求 uri 的 {@link String}。
     * @param httpMethod 表示请求方法的 {@link String}。
     * @return 表示 REST 映射的 {@link Optional}{@code <}{@link RestMapping}{@code >}。
     */
    default Optional<RestMapping> get(String requestUri, String httpMethod) {
        // The string is converted by HttpMethod.from, which decides how unknown method names are
        // handled.
        return this.get(requestUri, HttpMethod.from(httpMethod));
    }

    /**
     * 获取实现该接口的对象。
     *
     * @param factory 表示 REST 映射仓库的工厂接口的 {@link Factory}。
     * @return 表示 REST 映射仓库的 {@link MappingRepository}。
     */
    static MappingRepository get(Factory factory) {
        // A null factory fails with this message; otherwise the repository is whatever
        // factory.get() returns.
        return Validation.notNull(factory, "The factory of REST mapping repo cannot be null.").get();
    }

    /**
     * 表示 REST 映射仓库的构造器的接口。
     */
    @Genericable
    interface Factory {
        /**
         * 获取实现该接口的对象。
         *
         * @return 表示 REST 映射仓库的 {@link MappingRepository}。
         */
        MappingRepository get();
    }
}
