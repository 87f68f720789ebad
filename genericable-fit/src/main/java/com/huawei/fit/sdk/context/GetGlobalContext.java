/*
 * Functional interface, tagged with the same ID as GENERIC_ID, whose one method maps a string key
 * to a string.
 */
package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 获取全局变量的能力接口。
 *
 */
@Genericable("bfbc3d446c324e0a9ddc2ea55255a168")
@FunctionalInterface
public interface GetGlobalContext {
    /**
     * 泛化调用的通用标识。
     */
    String GENERIC_ID = "bfbc3d446c324e0a9ddc2ea55255a168";

    /**
     * The only abstract method, so a lambda from key to string can implement this interface.
     */
    String process(String key);
}
