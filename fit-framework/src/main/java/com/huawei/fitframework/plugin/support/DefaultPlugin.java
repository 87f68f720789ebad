/*
 * Represents an installed plugin and drives its lifecycle through the component registry that the
 * container holds under the plugin's name. start requires that registry to exist: it starts a
 * PluginActivator component if one is registered, then preloads singletons and refreshes the
 * registry. stop only stops the activator and quietly returns when the registry is gone. Removing
 * the registry and the config unit is left to DefaultPluginManager.
 */
package com.huawei.fitframework.plugin.support;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.PluginManager;
import com.huawei.fitframework.runtime.PluginActivator;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link Plugin} 提供默认实现。
 */
@Slf4j
public class DefaultPlugin implements Plugin {
    /**
     * Not exposed; used only to look up this plugin's registry by name.
     */
    private final ComponentContainer container;
    @Getter
    private final PluginManager manager;
    @Getter
    private final ClassLoader classLoader;
    @Getter
    private final String name;
    @Getter
    private final File baseDirectory;
    /**
     * Stored as given; the getter returns a read-only view, so changes made through the original
     * list still show.
     */
    private final List<BundleIdentity> localFitableIdentities;

    /**
     * 使用指定的构建参数构建 {@link DefaultPlugin} 的新实例。
     *
     * @param container 表示框架的容器上下文的 {@link ComponentContainer}。
     * @param manager 表示插件管理器的 {@link PluginManager}。
     * @param classLoader 表示插件关联的类加载器的 {@link ClassLoader}。
     * @param name 表示插件名称的 {@link String}。
     * @param baseDirectory 表示插件根目录的 {@link File}。
     * @param localFitableIdentities 表示本地仓库内的能力的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     */
    public DefaultPlugin(ComponentContainer container, PluginManager manager, ClassLoader classLoader, String name,
            File baseDirectory, List<BundleIdentity> localFitableIdentities) {
        this.container = container;
        this.manager = manager;
        this.classLoader = classLoader;
        this.name = name;
        this.baseDirectory = baseDirectory;
        this.localFitableIdentities = localFitableIdentities;
    }

    /**
     * 获取本地仓库内的全部静态本地能力。
     *
     * @return 表示本地仓库内全部能力的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     */
    public List<BundleIdentity> getLocalFitableIdentities() {
        return Collections.unmodifiableList(this.localFitableIdentities);
    }

    /**
     * 解析插件。
     */
    public void resolve() {
        // Resolving does nothing beyond logging.
        log.info("Prepare to resolve plugin. [plugin={}]", this.name);
        log.info("Plugin resolved. [plugin={}]", this.name);
    }

    /**
     * 启动插件。
     */
    public void start() {
        log.info("Prepare to start plugin. [plugin={}]", this.name);
        // A missing registry is an error here, unlike in stop; the name must match the one the
        // registry was installed under, which DefaultPluginInstaller sets to the plugin name.
        ComponentRegistry registry = this.container.getRegistry(this.name)
                .orElseThrow(() -> new IllegalStateException(StringUtils.format("No component registry. [registry={0}]",
                        this.name)));
        // The activator is started before singletons are preloaded and the registry is refreshed.
        registry.getComponentFactory(PluginActivator.class)
                .map(factory -> factory.get())
                .map(PluginActivator.class::cast)
                .ifPresent(PluginActivator::start);
        registry.preloadSingletons();
        registry.refresh();
        log.info("Plugin started. [plugin={}]", this.name);
    }

    /**
     * 停止插件。
     */
    public void stop() {
        log.info("Prepare to stop plugin. [plugin={}]", this.name);
        // Stopping tolerates an absent registry and only logs it at debug level.
        Optional<ComponentRegistry> registryOpt = this.container.getRegistry(this.name);
        if (!registryOpt.isPresent()) {
            log.debug("No component registry. [registry={}]", this.name);
            return;
        }
        // Only the activator is stopped here; the registry stays installed until the manager
        // removes it.
        registryOpt.get()
                .getComponentFactory(PluginActivator.class)
                .map(ComponentFactory::get)
                .map(PluginActivator.class::cast)
                .ifPresent(PluginActivator::stop);
        log.info("Plugin stopped. [plugin={}]", this.name);
    }
}
