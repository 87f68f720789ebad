/*
 * Holds one string key and string value, built through the builder or the no-argument constructor.
 */
package com.huawei.fit.sdk.context.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表示上下文中的一个键值对。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Pair {
    private String key;
    private String value;
}
