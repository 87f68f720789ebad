/*
 * Holds the startup configuration: the application, the worker, and separate lists of system and
 * user plugins. The Builder collects these from an existing config, from a nested map, or from
 * setters. build() passes them to the constructor, which copies both lists. The constructor
 * rejects any system plugin whose level is not between -6 and 0, and any user plugin whose level
 * is not between 1 and 6. Callers get read-only views of the lists, and the level queries run over
 * allPlugins().
 */
package com.huawei.fitframework.conf.startup.support;

import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.conf.startup.StartupConfigBuilder;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;

/**
 * 表示 {@link StartupConfig} 的默认实现。
 *
 */
@EqualsAndHashCode
public class DefaultStartupConfig implements StartupConfig {
    private final Application application;
    private final Worker worker;
    /**
     * These are owned copies, so later changes to a builder's lists do not reach a config that was
     * already built.
     */
    private final List<Plugin> systemPlugins = new ArrayList<>();
    private final List<Plugin> userPlugins = new ArrayList<>();

    private DefaultStartupConfig(Application application, Worker worker, List<Plugin> systemPlugins,
            List<Plugin> userPlugins) {
        this.application = application;
        this.worker = worker;

        // Levels are the only thing checked here; application and worker are stored as given, even
        // when they are null.
        this.systemPlugins.addAll(systemPlugins);
        this.systemPlugins.forEach(plugin -> {
            Validation.between(plugin.level(),
                    -6,
                    0,
                    "System plugin level is out of range. [plugin={0}, level={1}]",
                    plugin.name(),
                    plugin.level());
        });

        this.userPlugins.addAll(userPlugins);
        this.userPlugins.forEach(plugin -> {
            Validation.between(plugin.level(),
                    1,
                    6,
                    "User plugin level is out of range. [plugin={0}, level={1}]",
                    plugin.name(),
                    plugin.level());
        });
    }

    @Override
    public Application application() {
        return this.application;
    }

    @Override
    public Worker worker() {
        return this.worker;
    }

    @Override
    public List<Plugin> systemPlugins() {
        return Collections.unmodifiableList(this.systemPlugins);
    }

    @Override
    public List<Plugin> userPlugins() {
        return Collections.unmodifiableList(this.userPlugins);
    }

    @Override
    public List<Plugin> allPlugins() {
        // Joins the two lists through CollectionUtils.connect, passing system plugins first, and
        // wraps the result as read-only.
        return Collections.unmodifiableList(CollectionUtils.connect(this.systemPlugins, this.userPlugins));
    }

    @Override
    public List<Integer> getLevels() {
        // Each level appears once, in the order allPlugins() yields it, and the result is not
        // sorted. For example, levels 0, 0, 3, 1, 3 give [0, 3, 1].
        return this.allPlugins().stream().map(Plugin::level).distinct().collect(Collectors.toList());
    }

    @Override
    public List<Plugin> getPlugins(int level) {
        // Returns a new modifiable list; a level that no plugin uses gives an empty list.
        return this.allPlugins().stream().filter(plugin -> plugin.level() == level).collect(Collectors.toList());
    }

    public static class Builder implements StartupConfigBuilder {
        private Application application;
        private Worker worker;
        private final List<Plugin> systemPlugins = new ArrayList<>();
        private final List<Plugin> userPlugins = new ArrayList<>();

        /**
         * 使用启动配置信息来初始化 {@link Builder} 类的新实例。
         *
         * @param config 表示已有的启动配置信息的 {@link StartupConfig}。
         */
        public Builder(StartupConfig config) {
            if (config != null) {
                this.application = config.application();
                this.worker = config.worker();
                this.systemPlugins.addAll(config.systemPlugins());
                this.userPlugins.addAll(config.userPlugins());
            }
        }

        public Builder(Map<String, Object> map) {
            if (MapUtils.isEmpty(map)) {
                return;
            }

            // Expects the top-level keys "app", "worker" and "plugins", and casts their values to
            // maps without checking the casts.
            this.application = Application.build((Map) map.get("app")).build();
            // The worker is built before the plugins because its directory is the base for every
            // relative plugin location.
            this.worker = Worker.build((Map) map.get("worker")).build();

            Map<String, List<Map<String, Object>>> pluginsConfig = (Map) map.get("plugins");
            if (MapUtils.isNotEmpty(pluginsConfig)) {
                // System entries default to level 0, and user entries default to level 3, when
                // they have no "level" key.
                this.systemPlugins.addAll(getPlugins(pluginsConfig.get("system-plugins"),
                        this.worker.directory(),
                        DefaultPlugin.DEFAULT_SYSTEM_PLUGIN_LEVEL));
                this.userPlugins.addAll(getPlugins(pluginsConfig.get("user-plugins"),
                        this.worker.directory(),
                        DefaultPlugin.DEFAULT_USER_PLUGIN_LEVEL));
            }
        }

        /**
         * Each map entry is turned into a plugin and built right away, so an invalid entry makes
         * the map constructor fail instead of build().
         */
        private List<Plugin> getPlugins(List<Map<String, Object>> pluginsConfig, String workerDirectory,
                int defaultLevel) {
            if (CollectionUtils.isEmpty(pluginsConfig)) {
                return Collections.emptyList();
            }

            return pluginsConfig.stream()
                    .map((map) -> Plugin.build(map, workerDirectory, defaultLevel).build())
                    .collect(Collectors.toList());
        }

        @Override
        public StartupConfigBuilder application(Application application) {
            this.application = application;
            return this;
        }

        @Override
        public StartupConfigBuilder worker(Worker worker) {
            this.worker = worker;
            return this;
        }

        @Override
        public StartupConfigBuilder addSystemPlugin(Plugin plugin) {
            // Levels are not checked when a plugin is added; an out-of-range level is only
            // reported by build().
            this.systemPlugins.add(plugin);
            return this;
        }

        @Override
        public StartupConfigBuilder addSystemPlugins(Collection<Plugin> plugins) {
            this.systemPlugins.addAll(plugins);
            return this;
        }

        @Override
        public StartupConfigBuilder addUserPlugin(Plugin plugin) {
            this.userPlugins.add(plugin);
            return this;
        }

        @Override
        public StartupConfigBuilder addUserPlugins(Collection<Plugin> plugins) {
            this.userPlugins.addAll(plugins);
            return this;
        }

        @Override
        public StartupConfig build() {
            // The constructor copies the lists, so this builder can still be changed and reused
            // after this call.
            return new DefaultStartupConfig(this.application, this.worker, this.systemPlugins, this.userPlugins);
        }
    }
}
