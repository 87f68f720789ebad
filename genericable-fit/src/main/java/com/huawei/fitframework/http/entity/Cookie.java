/*
 * Holds one HTTP cookie's attributes in final fields; Lombok supplies the getters and a builder,
 * which is the only way to create one outside this package.
 */
package com.huawei.fitframework.http.entity;

import lombok.Builder;
import lombok.Getter;

/**
 * 表示HTTP请求中的一个Cookie。
 * <p>数值字段使用包装类型，反序列化时缺失的字段保持为 {@code null}。</p>
 */
@Getter
@Builder
public class Cookie {
    private final String comment;
    private final String domain;
    private final Integer maxAge;
    private final String path;
    private final Boolean secure;
    private final String name;
    private final String value;
    private final Integer version;
}
