package com.huawei.fitframework.runtime.proxy;

import java.lang.reflect.Field;

/**
 * 表示代理的运行时上下文。
 */
public interface ProxyContext {
    /**
     * Get the proxy that defined in field.
     *
     * @param bean     The bean whose field is injected.
     * @param beanName The name of the bean.
     * @param field    The field to inject.
     * @return The object of fit proxy.
     */
    Object getFitProxy(Object bean, String beanName, Field field);

    /**
     * Get the config value proxy that defined in field.
     *
     * @param bean     The bean whose field is injected.
     * @param beanName The name of the bean.
     * @param field    The field to inject.
     * @return The object of config value proxy.
     */
    Object getConfigValue(Object bean, String beanName, Field field);
}
