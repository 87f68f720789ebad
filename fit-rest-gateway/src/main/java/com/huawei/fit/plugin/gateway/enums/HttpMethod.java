/*
 * Lists the HTTP methods and resolves a method name to one of them, ignoring case.
 */
package com.huawei.fit.plugin.gateway.enums;

import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Arrays;

/**
 * Http method类型枚举类。
 *
 */
public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, TRACE;

    /**
     * Scans the constants in declaration order, so "post" gives POST; a name that matches no
     * constant gives null rather than an exception.
     */
    public static HttpMethod from(String method) {
        return Arrays.stream(HttpMethod.values())
                .filter(httpMethod -> StringUtils.equalsIgnoreCase(httpMethod.name(), method))
                .findFirst()
                .orElse(null);
    }
}
