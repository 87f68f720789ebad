/*
 * Bundles what a started FIT application exposes: a plugin context and a proxy context built over
 * the same proxy factory and component container, plus the shared class loader. Lombok @Getter
 * generates the read accessors for the three fields.
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.runtime.FitContext;
import com.huawei.fitframework.runtime.plugin.PluginContext;
import com.huawei.fitframework.runtime.proxy.ProxyContext;
import com.huawei.fitframework.runtime.support.plugin.DefaultPluginContext;
import com.huawei.fitframework.runtime.support.proxy.DefaultProxyContext;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.net.URLClassLoader;

import lombok.Getter;

/**
 * 表示{@link FitContext}的默认实现。
 */
@Getter
public class DefaultFitContext implements FitContext {
    private final PluginContext pluginContext;
    private final ProxyContext proxyContext;
    private final URLClassLoader sharedClassLoader;

    /**
     * 使用所需基本组件初始化{@link DefaultFitContext}的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param container 表示组件容器的 {@link ComponentContainer}。
     */
    public DefaultFitContext(ProxyFactory factory, ComponentContainer container) {
        // Both contexts get the same factory and container, so they see the same components. The
        // class loader is fetched once here, not on each getter call.
        this.pluginContext = new DefaultPluginContext(factory, container);
        this.proxyContext = new DefaultProxyContext(factory, container);
        this.sharedClassLoader = SystemClassLoaderContainer.getSharedClassLoader();
    }
}
