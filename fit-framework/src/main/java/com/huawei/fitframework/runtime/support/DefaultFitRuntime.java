/*
 * Boots a FIT application in a fixed sequence. It builds configuration from the command-line
 * key-values, then creates and registers the component container, proxy factory and plugin
 * manager. Next it installs the framework plugin and installs and starts plugins level by level
 * from the startup configuration. Last it runs application initializers, starts broker servers,
 * notifies started observers and, when the debug property is set, starts the debugger. Later steps
 * look up components that earlier steps put into the container, so the order matters. Settings are
 * read through one decorated instance, and any failure is logged and rethrown from start().
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.annotation.Order;
import com.huawei.fitframework.broker.client.ioc.FitableDependencyResolver;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.support.DefaultProxyFactory;
import com.huawei.fitframework.broker.client.support.route.DefaultPreferFilter;
import com.huawei.fitframework.broker.client.support.route.DefaultRuleFilter;
import com.huawei.fitframework.broker.server.BrokerServer;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.conf.ioc.ConfigurationDependencyResolver;
import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.conf.startup.support.DefaultPlugin;
import com.huawei.fitframework.conf.support.DefaultConfig;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.ioc.support.ComponentDependencyResolver;
import com.huawei.fitframework.ioc.support.DefaultComponentContainer;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.PluginManager;
import com.huawei.fitframework.plugin.support.DefaultPluginBrief;
import com.huawei.fitframework.plugin.support.DefaultPluginManager;
import com.huawei.fitframework.plugin.support.FrameworkPluginInstaller;
import com.huawei.fitframework.plugin.util.ClassLoaderUtils;
import com.huawei.fitframework.plugin.util.PluginConfigUtils;
import com.huawei.fitframework.runtime.ApplicationInitializer;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.Arguments;
import com.huawei.fitframework.runtime.FitContext;
import com.huawei.fitframework.runtime.FitDebugger;
import com.huawei.fitframework.runtime.FitRuntime;
import com.huawei.fitframework.runtime.FitRuntimeSettings;
import com.huawei.fitframework.runtime.PluginStartedObserver;
import com.huawei.fitframework.runtime.PluginStartingObserver;
import com.huawei.fitframework.runtime.PluginStoppedObserver;
import com.huawei.fitframework.runtime.PluginStoppingObserver;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.runtime.support.conf.AppNameConfigUnit;
import com.huawei.fitframework.runtime.support.conf.StartupConfigResolver;
import com.huawei.fitframework.runtime.support.conf.StartupConfigUnit;
import com.huawei.fitframework.runtime.support.conf.support.StartupConfigFileResolver;
import com.huawei.fitframework.runtime.support.conf.support.StartupConfigResourceResolver;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示{@link FitRuntime}的默认实现。
 */
@Slf4j
public class DefaultFitRuntime implements FitRuntime {
    /**
     * 表示 FIT 版本。
     */
    private static final String VERSION = "2.6.5-RELEASE";
    /**
     * System property read with Boolean.getBoolean: only the value "true", in any letter case,
     * turns the debugger on, and an absent property means off.
     */
    private static final String SYSTEM_PROPERTY_DEBUG_ENABLED = "debug.enabled";
    /**
     * Config key whose value is cast and passed to the DefaultComponentContainer constructor.
     */
    private static final String FIT_CONTAINER_TYPE = "fit.container.type";

    private final FitRuntimeSettings settings;

    /**
     * 使用指定的环境参数初始化 {@link DefaultFitRuntime} 的新实例。
     *
     * @param settings 表示环境参数的 {@link FitRuntimeSettings}。
     */
    public DefaultFitRuntime(FitRuntimeSettings settings) {
        // Wraps the given settings with the default settings, so every settings getter below goes
        // through the decorator.
        this.settings = FitRuntimeSettings.decorateDefault(settings, FitRuntimeSettings.defaultSettings());
    }

    @Override
    public FitContext start() {
        // Elapsed time is measured from the start time in the settings, not from this call. For
        // example, a start time of 1000 ms and a finish at 3500 ms logs 2500.
        try {
            FitContext context = this.start0();
            log.info("Application started. Total {} milliseconds cost.",
                    System.currentTimeMillis() - this.settings.getStartTime());
            return context;
        } catch (Throwable t) {
            log.error("Fail to start fit runtime: {}.", ExceptionUtils.getReason(t));
            log.debug("Fail to start fit runtime.", t);
            throw t;
        }
    }

    private FitContext start0() {
        log.info("Prepare to start fit application. Version: {}.", VERSION);
        this.printCommandLineArgs();

        log.info("Load framework config.");
        // Config has to exist first, because the container type on the next step is read from it.
        Config config = this.initializeConfig();

        log.info("Initialize components of application.");
        ComponentContainer container = new DefaultComponentContainer(
                ObjectUtils.cast(config.get(this, FIT_CONTAINER_TYPE)));
        ProxyFactory factory = new DefaultProxyFactory(container, config);
        PluginManager pluginManager = new DefaultPluginManager(container);
        // These core objects are registered before the framework and plugins are installed below,
        // so they are already in the container when those start.
        container.getRegistry().register(config);
        container.getRegistry().register(factory);
        container.getRegistry().register(factory.getBrokerClient());
        container.getRegistry().register(factory.getConfigurationLoader());
        container.getRegistry().register(pluginManager);
        container.getRegistry().register(new DefaultRuleFilter(factory.getBrokerClient()));
        container.getRegistry().register(new DefaultPreferFilter(factory.getBrokerClient()));
        // The resolvers cover three kinds of dependency: configuration values, fitables reached
        // through the broker client, and other components of this container.
        container.addDependencyResolver(new ConfigurationDependencyResolver(config, factory.getBrokerClient()));
        container.addDependencyResolver(new FitableDependencyResolver(factory.getBrokerClient()));
        container.addDependencyResolver(new ComponentDependencyResolver(container));
        this.initializeComponentContainer(container);
        ClassLoaderUtils.addExtensions();

        log.info("Start FIT platform.");
        // The framework plugin goes in before the startup configuration is read. User plugins
        // therefore start against a container that already holds the framework singletons.
        this.startFramework(container, pluginManager);
        this.startPlugins(container, pluginManager);

        log.info("Add runtime shutdown handler.");
        // The hook is added only after all plugins have started. If startPlugins throws, no hook
        // exists, and the started plugins have already been stopped by the failure path.
        this.addShutdownHandler(pluginManager);

        log.info("Initialize application with application initializers.");
        // Initializers run after every plugin has started and before the broker servers start.
        container.list(ApplicationInitializer.class)
                .values()
                .forEach(ApplicationInitializer::initialize);

        log.info("Start broker servers.");
        this.startBrokerServers(container);

        log.info("Notify application started.");
        this.notifyApplicationStarted(container, pluginManager);

        this.startDebuggerIfDebugMode(container);

        // The returned context wraps the same factory and container built here.
        return new DefaultFitContext(factory, container);
    }

    /**
     * 添加关闭钩子，在 JVM 关闭时停止所有插件。
     *
     * @param pluginManager 表示插件管理器的 {@link PluginManager}。
     */
    private void addShutdownHandler(PluginManager pluginManager) {
        Validation.notNull(pluginManager, "The plugin manager cannot be null.");
        // At JVM shutdown, each plugin the manager lists is stopped in list order. Unlike
        // stopStartedPlugins, no stopping or stopped observers are called here.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> pluginManager.list().forEach(Plugin::stop)));
    }

    private void startFramework(ComponentContainer container, PluginManager pluginManager) {
        FrameworkPluginInstaller frameworkInstaller =
                new FrameworkPluginInstaller(container, SystemDirectories.framework());
        pluginManager.install(frameworkInstaller);
        // Preloading right after the install makes the framework singletons exist before any user
        // plugin is installed.
        container.getRegistry().preloadSingletons();
    }

    private void startPlugins(ComponentContainer container, PluginManager pluginManager) {
        Arguments commandLineArgs = this.settings.getCommandLineArguments();
        StartupConfig startupConfig = this.readStartupConfig(commandLineArgs.getStartupConfigPath());
        List<Integer> levels = startupConfig.getLevels();
        // Levels run in ascending order. With levels [3, 1, 2], every plugin of level 1 is
        // installed, resolved and started before any plugin of level 2 is installed.
        Collections.sort(levels);
        List<Plugin> startedPlugins = new ArrayList<>();
        try {
            for (int level : levels) {
                List<Plugin> installedPlugins = this.installPlugins(pluginManager, startupConfig.getPlugins(level));
                log.info("Total {} plugins installed.", installedPlugins.size());
                // All plugins of a level are resolved before the first of them starts.
                installedPlugins.forEach(Plugin::resolve);
                startInstalledPlugins(container, startedPlugins, installedPlugins);
            }
        } catch (Exception e) {
            stopStartedPlugins(container, startedPlugins);
            throw e;
        }
    }

    private void startInstalledPlugins(ComponentContainer container, List<Plugin> startedPlugins,
            List<Plugin> installedPlugins) {
        log.info("Preload singleton components.");
        installedPlugins.forEach(plugin -> {
            // Observers are listed again for each plugin. Any observer that an earlier plugin's
            // start added to the container is therefore included for later plugins.
            container.list(PluginStartingObserver.class)
                    .values()
                    .forEach(observer -> observer.onPluginStarting(
                            new DefaultPluginBrief(plugin.getName(),
                                    plugin.getBaseDirectory(),
                                    plugin.getLocalFitableIdentities())));
            plugin.start();
            // A plugin is recorded only after start() returns. One whose start throws is not
            // stopped by the rollback.
            startedPlugins.add(plugin);
            container.list(PluginStartedObserver.class)
                    .values()
                    .forEach(observer -> observer.onPluginStarted(
                            new DefaultPluginBrief(plugin.getName(),
                                    plugin.getBaseDirectory(),
                                    plugin.getLocalFitableIdentities())));
        });
    }

    private void stopStartedPlugins(ComponentContainer container, List<Plugin> startedPlugins) {
        // Walks backwards so that plugins stop in reverse start order: plugins started as A, B, C
        // stop as C, B, A.
        for (int i = startedPlugins.size() - 1; i >= 0; i--) {
            Plugin plugin = startedPlugins.get(i);
            container.list(PluginStoppingObserver.class)
                    .values()
                    .forEach(observer -> observer.onPluginStopping(
                            new DefaultPluginBrief(plugin.getName(),
                                    plugin.getBaseDirectory(),
                                    plugin.getLocalFitableIdentities())));
            plugin.stop();
            container.list(PluginStoppedObserver.class)
                    .values()
                    .forEach(observer -> observer.onPluginStopped(
                            new DefaultPluginBrief(plugin.getName(),
                                    plugin.getBaseDirectory(),
                                    plugin.getLocalFitableIdentities())));
        }
    }

    private Config initializeConfig() {
        Arguments commandLineArgs = this.settings.getCommandLineArguments();
        // The command-line key-values become one config unit. It is combined with the
        // application-name unit and a unit built from the start time, in that order.
        ConfigUnit argConfig = PluginConfigUtils.resolveArgumentsConfigUnit(commandLineArgs.getKeyValues());
        AppNameConfigUnit appNameConfig = new AppNameConfigUnit();
        StartupConfigUnit startupConfig = new StartupConfigUnit(this.settings.getStartTime());
        return new DefaultConfig(ConfigUnit.combineConfigUnits(argConfig, appNameConfig, startupConfig));
    }

    private StartupConfig readStartupConfig(String startupConfigPath) {
        // Entries from the startup file at the given path and from resources on the shared class
        // loader are merged into one map.
        Map<String, Object> config = StartupConfigResolver.combine(new StartupConfigFileResolver(startupConfigPath),
                new StartupConfigResourceResolver(SystemClassLoaderContainer.getSharedClassLoader())).resolve();
        // Each plugin found under the system directories is added at the default system plugin
        // level and located by the absolute path of its root.
        List<StartupConfig.Plugin> specifiedSystemPlugins =
                SystemDirectories.allPlugins().stream().map(plugin -> StartupConfig.Plugin.build()
                        .name(plugin.name())
                        .absoluteLocation(plugin.root().getAbsolutePath())
                        .level(DefaultPlugin.DEFAULT_SYSTEM_PLUGIN_LEVEL)
                        .build()).collect(Collectors.toList());
        return StartupConfig.build(config).addSystemPlugins(specifiedSystemPlugins).build();
    }

    private void notifyApplicationStarted(ComponentContainer container, PluginManager pluginManager) {
        // Observers run sorted by the Order annotation on their class, lowest first, with 0 when
        // the annotation is absent: orders -1, none and 5 run as -1, 0, 5. Each observer gets its
        // own freshly built list of briefs for every plugin the manager holds.
        container.list(ApplicationStartedObserver.class)
                .values()
                .stream()
                .sorted(Comparator.comparingInt(this::getFitableOrder))
                .forEach(observer -> observer.onApplicationStarted(pluginManager.list()
                        .stream()
                        .map(plugin -> new DefaultPluginBrief(plugin.getName(),
                                plugin.getBaseDirectory(),
                                plugin.getLocalFitableIdentities()))
                        .collect(Collectors.toList())));
    }

    private void printCommandLineArgs() {
        Arguments commandLineArgs = this.settings.getCommandLineArguments();
        Map<String, String> argsMap = commandLineArgs.getKeyValues();
        log.info("Received {} arguments.", argsMap.size());
        int count = 0;
        for (Map.Entry<String, String> item : argsMap.entrySet()) {
            // A key or value containing the platform line separator fails validation, with the
            // zero-based argument index in the message, so each argument stays on one log line.
            // For example, {a=1, b=2} logs "Arg[0=a]: 1." and "Arg[1=b]: 2."
            Validation.isFalse(item.getKey().contains(System.lineSeparator()),
                    "Arg[{0}] key contains line separator, exit.",
                    count);
            Validation.isFalse(item.getValue().contains(System.lineSeparator()),
                    "Arg[{0}] value contains line separator, exit.",
                    count);
            log.info("Arg[{}={}]: {}.", count++, item.getKey(), item.getValue());
        }
    }

    private void startBrokerServers(ComponentContainer container) {
        // Servers start only when the container holds a BrokerServer component; otherwise nothing
        // happens.
        container.get(BrokerServer.class).map(BrokerServer.class::cast).ifPresent(BrokerServer::startServers);
    }

    private <T> int getFitableOrder(T fitable) {
        // getDeclaredAnnotation sees only an annotation placed directly on the object's runtime
        // class, not one inherited from a superclass.
        return Optional.ofNullable(fitable.getClass().getDeclaredAnnotation(Order.class))
                .map(Order::value)
                .orElse(0);
    }

    private void startDebuggerIfDebugMode(ComponentContainer container) {
        if (Boolean.getBoolean(SYSTEM_PROPERTY_DEBUG_ENABLED)) {
            log.info("Start fit debugger.");
            container.get(FitDebugger.class).map(FitDebugger.class::cast).ifPresent(FitDebugger::start);
        }
    }

    private void initializeComponentContainer(ComponentContainer container) {
        // The scanner factory class from the settings is instantiated reflectively and registered
        // as a component.
        ComponentScanner.Factory factory = ReflectionUtils.instantiate(this.settings.getComponentScannerFactoryClass());
        container.getRegistry().register(factory);
    }

    private List<Plugin> installPlugins(PluginManager pluginManager, List<StartupConfig.Plugin> pluginConfigs) {
        // Plugins are installed in the order of this level's list, and the result keeps that order
        // for resolving and starting.
        return pluginConfigs.stream()
                .map(plugin -> installPlugin(pluginManager, plugin))
                .collect(Collectors.toList());
    }

    private Plugin installPlugin(PluginManager pluginManager, StartupConfig.Plugin plugin) {
        log.info("Install plugin in folder: {}", plugin.file().getPath());
        return pluginManager.install(plugin);
    }
}
