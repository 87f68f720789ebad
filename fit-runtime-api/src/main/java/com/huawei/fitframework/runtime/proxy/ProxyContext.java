package com.huawei.fitframework.runtime.proxy;

import java.lang.reflect.Field;

/**
 * 表示代理的运行时上下文。
 */
public interface ProxyContext {
    /**
     * Get the proxy that defined in field.
     *
     * @param instance The field instance.
     * @param type     The proxy type.
     * @param value    The proxy value.
     * @return The object of fit proxy.
     */
    Object getFitProxy(Object instance, String type, Field value);

    /**
     * Get the config value proxy that defined in field.
     *
     * @param instance The field instance.
     * @param type     The proxy type.
     * @param value    The proxy value.
     * @return The object of config value proxy.
     */
    Object getConfigValue(Object instance, String type, Field value);
}
