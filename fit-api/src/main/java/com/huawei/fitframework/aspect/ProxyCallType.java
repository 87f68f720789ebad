/*
 * Marks a proxied call or handler as LOCAL or REMOTE.
 */
package com.huawei.fitframework.aspect;

/**
 * 代理调用方式。
 *
 */
public enum ProxyCallType {
    LOCAL,
    REMOTE
}
