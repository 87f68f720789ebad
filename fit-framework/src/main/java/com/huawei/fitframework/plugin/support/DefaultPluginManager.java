/*
 * Keeps installed plugins by name in a concurrent map, guarded by a read-write lock. install holds
 * the write lock while it stops any plugin of the same name, runs the installer and stores the
 * result under the plugin's name, replacing the old entry. Stopping a plugin stops it, then
 * uninstalls its registry and its config unit by class loader, but leaves its map entry in place.
 */
package com.huawei.fitframework.plugin.support;

import static com.huawei.fitframework.core.common.util.LockUtils.synchronize;
import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.PluginInstaller;
import com.huawei.fitframework.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * 为 {@link PluginManager} 提供默认实现。
 */
public class DefaultPluginManager implements PluginManager {
    private final ComponentContainer container;
    private final ConcurrentMap<String, Plugin> plugins;
    /**
     * install calls get (read lock) and stop (write lock) while already holding the write lock, so
     * the lock must let the writer take both locks again.
     */
    private final ReadWriteLock lock;

    /**
     * 使用指定的容器上下文初始化 {@link DefaultPluginManager} 的新实例。
     *
     * @param container 表示插件的容器上下文的 {@link ComponentContainer}。
     */
    public DefaultPluginManager(ComponentContainer container) {
        this.container = notNull(container, "Component container of a plugin manager cannot be null.");
        this.plugins = new ConcurrentHashMap<>();
        this.lock = LockUtils.newReentrantReadWriteLock();
    }

    public Plugin install(StartupConfig.Plugin plugin) {
        return this.install(new DefaultPluginInstaller(this.container, plugin));
    }

    /**
     * 安装新的插件。
     *
     * @param pluginInstaller 表示用于创建请求的插件的加载器的 {@link PluginInstaller}。
     * @return 表示已安装的插件的 {@link Plugin}。
     * @throws IllegalArgumentException 当 {@code pluginInstaller} 为 {@code null} 时。
     */
    public Plugin install(PluginInstaller pluginInstaller) {
        notNull(pluginInstaller, "The starter to start plugin cannot be null.");
        return synchronize(this.lock.writeLock(), () -> {
            // 首先尝试关闭先前存在的同名插件。
            Optional<Plugin> pluginOpt = this.get(pluginInstaller.getPluginName());
            // The existing plugin is looked up by the installer's name, while the new plugin is
            // stored under plugin.getName().
            pluginOpt.ifPresent(existing -> this.stop(pluginInstaller.getPluginName()));
            Plugin plugin = pluginInstaller.install();
            // put replaces any earlier entry with the same name.
            this.plugins.put(plugin.getName(), plugin);
            return plugin;
        });
    }

    public void stop(String pluginName) {
        // An unknown or blank name does nothing.
        synchronize(this.lock.writeLock(), () -> this.get(pluginName).ifPresent(this::stop));
    }

    private void stop(Plugin plugin) {
        plugin.stop();
        // plugin.stop runs first, while the registry is still installed, because
        // DefaultPlugin.stop looks the registry up by name; only then are the registry and the
        // config unit removed.
        this.container.getRegistry(plugin.getName()).ifPresent(this.container::uninstallRegistry);
        this.container.require(Config.class).uninstallUnit(plugin.getClassLoader());
    }

    public Optional<Plugin> get(String pluginName) {
        // Blank names return empty without taking the lock.
        if (StringUtils.isBlank(pluginName)) {
            return Optional.empty();
        }
        return synchronize(this.lock.readLock(), () -> Optional.ofNullable(this.plugins.get(pluginName)));
    }

    public List<Plugin> list() {
        // Returns a read-only snapshot copy taken without the lock, relying on the concurrent map
        // for a consistent view of the values.
        return Collections.unmodifiableList(new ArrayList<>(this.plugins.values()));
    }
}
