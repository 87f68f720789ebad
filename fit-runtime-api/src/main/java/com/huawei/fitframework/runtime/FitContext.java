package com.huawei.fitframework.runtime;

import com.huawei.fitframework.runtime.plugin.PluginContext;
import com.huawei.fitframework.runtime.proxy.ProxyContext;

import java.net.URLClassLoader;

/**
 * Context object of FIT Framework.
 */
public interface FitContext {
    /**
     * 获取共享的类加载器。
     *
     * @return 表示共享的类加载器的 {@link URLClassLoader}。
     */
    URLClassLoader getSharedClassLoader();

    /**
     * Get the plugin context.
     *
     * @return {@link PluginContext}
     */
    PluginContext getPluginContext();

    /**
     * Get the proxy context.
     *
     * @return {@link ProxyContext}
     */
    ProxyContext getProxyContext();
}
