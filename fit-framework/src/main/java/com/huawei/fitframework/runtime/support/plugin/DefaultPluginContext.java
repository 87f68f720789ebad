/*
 * Connects a plugin to the running framework. addPlugin registers the plugin's objects in the
 * component container and then notifies started-observers; addConfiguration merges a class
 * loader's fit.properties into the broker configuration; registerGenericables hands interface
 * classes to a proxy factory. The factory and container are fixed at construction.
 */
package com.huawei.fitframework.runtime.support.plugin;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.support.DefaultComponentRegistry;
import com.huawei.fitframework.plugin.support.DefaultPluginBrief;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.PluginBrief;
import com.huawei.fitframework.runtime.plugin.PluginContext;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 表示 {@link PluginContext} 的默认实现。
 */
public class DefaultPluginContext implements PluginContext {
    private static final String GENERICABLE_CONFIG_RESOURCE_KEY = "fit.properties";

    private final ProxyFactory factory;
    private final ComponentContainer container;

    /**
     * 使用指定代理工厂和组件容器初始化 {@link DefaultPluginContext} 的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param container 表示组件容器的 {@link ComponentContainer}。
     */
    public DefaultPluginContext(ProxyFactory factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public void addPlugin(String pluginName, List<Object> fitableObjects) {
        // 注册插件实例。
        DefaultComponentRegistry registry = new DefaultComponentRegistry(this.container, pluginName);
        // The registry is installed in the container before any object is registered, and each
        // object is registered under its class's fully qualified name.
        this.container.installRegistry(registry);
        fitableObjects.forEach(obj -> registry.register(obj.getClass().getName(), obj));

        // 通知应用启动观察者
        List<BundleIdentity> bundleIdentities = this.factory.getLocalProxyRepository(pluginName)
                .map(ProxyRepository::getFitableIdentities)
                .orElse(Collections.emptyList());
        // When the factory has no local proxy repository for this plugin, the brief carries an
        // empty identity list. The brief's directory is the canonicalized current working
        // directory, not a per-plugin path.
        PluginBrief pluginBrief =
                new DefaultPluginBrief(pluginName, FileUtils.canonicalize(new File(".")), bundleIdentities);
        // Each ApplicationStartedObserver in the container receives a one-element list holding
        // this plugin's brief, so observers see plugins one at a time as they are added.
        this.container.list(ApplicationStartedObserver.class)
                .values()
                .forEach(observer -> observer.onApplicationStarted(Collections.singletonList(pluginBrief)));
    }

    @Override
    public void addConfiguration(ClassLoader classLoader) {
        BrokerConfigurationConfigurator configurator =
                BrokerConfigurationConfigurator.embedded(classLoader,
                        GENERICABLE_CONFIG_RESOURCE_KEY,
                        ConfigurationReader.properties());
        // The configuration loaded through the factory's loader is cast to
        // ConfigurableBrokerConfiguration, and the embedded properties are applied to it in APPEND
        // mode.
        configurator.configure(ObjectUtils.<ConfigurableBrokerConfiguration>cast(this.factory.getConfigurationLoader()
                        .load()),
                ConfigureMode.APPEND);
    }

    @Override
    public void registerGenericables(Set<Class<?>> genericableClasses) {
        // The proxy factory is looked up from the container here, rather than taken from the
        // factory field used by the other methods.
        ProxyFactory proxyFactory = this.container.require(ProxyFactory.class);
        genericableClasses.forEach(proxyFactory::registerGenericable);
    }
}
