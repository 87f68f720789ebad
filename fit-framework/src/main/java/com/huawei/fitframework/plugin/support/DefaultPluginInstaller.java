/*
 * Installs a plugin from a directory named in the startup configuration, using its own
 * PluginClassLoader created at construction. It extends the base install by adding a config unit
 * that exposes the plugin directory path. It also creates a registry chosen by container type,
 * either a default FIT registry or a Spring registry, and installs it into the container. After
 * the base install it appends the plugin's broker configuration. It then registers with
 * ProxyFactory the genericable classes found on the shared class loader.
 */
package com.huawei.fitframework.plugin.support;

import static com.huawei.fitframework.core.common.util.Validation.isTrue;
import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.util.GenericableScanner;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.core.common.util.ClassNamePackageFilter;
import com.huawei.fitframework.core.common.util.ClassScanner;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.support.UrlClassLoaderScanner;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.ContainerType;
import com.huawei.fitframework.ioc.support.DefaultComponentRegistry;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.loader.PluginClassLoader;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.spring.FitBeanDefinitionRegistryPostProcessor;
import com.huawei.fitframework.spring.support.SpringComponentRegistry;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.io.File;
import java.util.List;

/**
 * 为 {@link com.huawei.fitframework.plugin.PluginInstaller} 提供默认实现。
 */
public class DefaultPluginInstaller extends AbstractPluginInstaller {
    /**
     * Config key whose value is read as the list of packages that filter the scan of the shared
     * class loader.
     */
    private static final String BASE_PACKAGE_CONFIG_KEY = "framework.scanner.filter.package";

    private final StartupConfig.Plugin plugin;
    /**
     * Created once in the constructor and returned by getClassLoader, so the config unit, scanner,
     * Spring registry and resulting plugin all use this same loader.
     */
    private final PluginClassLoader classLoader;

    /**
     * 使用指定的容器与对应的插件信息初始化加载器。
     *
     * @param container 表示插件所属的容器的 {@link ComponentContainer}。
     * @param plugin 表示指定的插件的根目录配置的 {@link StartupConfig.Plugin}。
     * @throws IllegalArgumentException 当 {@code plugin} 为 {@code null} 时。
     */
    public DefaultPluginInstaller(ComponentContainer container, StartupConfig.Plugin plugin) {
        super(container);
        this.plugin = notNull(plugin, "No plugin config for startup.");
        // The directory check runs before the class loader is built; a plain file fails here with
        // the plugin name in the message.
        isTrue(this.plugin.file().isDirectory(), "Plugin file is not a directory. [plugin={0}]", plugin.name());
        // The loader gets the jars of the plugin's lib and thirdParty directories, with the shared
        // class loader as parent.
        this.classLoader = PluginClassLoader.create(plugin);
    }

    /**
     * 获取当前插件的名称。
     *
     * @return 表示插件名称的 {@link String}。
     */
    @Override
    public String getPluginName() {
        return this.plugin.name();
    }

    /**
     * 获取当前插件的根目录。
     *
     * @return 表示插件根目录的 {@link File}。
     */
    @Override
    public File getPluginDirectory() {
        return this.plugin.file();
    }

    @Override
    protected ConfigUnit loadExtendedConfigUnit() {
        // Adds the plugin.directory key on top of what conf/application.yml provides.
        return new PluginDirectoryConfigUnit(this.getPluginDirectory());
    }

    /**
     * 加载器进行插件 {@link Plugin} 的创建。
     *
     * @return 表示创建好的插件对象的 {@link Plugin}。
     */
    @Override
    public Plugin install() {
        // The base install runs first, so the registry and config unit are installed before the
        // broker configuration and genericables are added.
        Plugin plugin = super.install();
        this.loadGenericableConfigurations();
        this.synchronizeSharedClassLoader();
        return plugin;
    }

    private void loadGenericableConfigurations() {
        ConfigurationLoader loader = this.getContainer().require(ConfigurationLoader.class);
        SystemDirectories.Plugin directory = SystemDirectories.getPlugin(this.getPluginDirectory());
        BrokerConfigurationConfigurator configurator = BrokerConfigurationConfigurator.plugin(directory);
        // APPEND mode adds the plugin's broker configuration to what the loader already holds.
        loader.configure(configurator, ConfigureMode.APPEND);
    }

    /**
     * 获取插件对应的类加载器。
     *
     * @return 表示插件对应的类加载器的 {@link ClassLoader}。
     */
    @Override
    protected ClassLoader getClassLoader() {
        return this.classLoader;
    }

    @Override
    protected ComponentRegistry instantiateRegistry() {
        // The container type picks the registry kind; a null type is rejected and any type other
        // than FIT or SPRING raises IllegalStateException with the type code.
        ComponentContainer container = this.getContainer();
        String pluginName = this.getPluginName();
        ContainerType type = container.getContainerType();
        notNull(type, "Container type cannot be null.");

        final ComponentRegistry registry;
        switch (type) {
            case FIT:
                registry = new DefaultComponentRegistry(container, pluginName);
                break;
            case SPRING:
                registry = this.createSpringRegistry(container, pluginName);
                break;
            default:
                throw new IllegalStateException(StringUtils.format("Unsupported container type. [type={0}]",
                        type.getCode()));
        }

        // Installing the registry into the container is what lets DefaultPlugin.start find it
        // later by the plugin name.
        container.installRegistry(registry);
        return registry;
    }

    private ComponentRegistry createSpringRegistry(ComponentContainer container, String pluginName) {
        ClassLoader loader = this.getClassLoader();
        SpringComponentRegistry registry = new SpringComponentRegistry(container, pluginName, loader);
        // getScanPackages reads Config, which already holds this plugin's unit because
        // loadConfigUnit ran before loadComponents.
        registry.addBeanFactoryPostProcessor(new FitBeanDefinitionRegistryPostProcessor(this.getScanPackages()));
        registry.setClassLoader(loader);
        return registry;
    }

    /**
     * Scans the shared class loader for classes in the packages under BASE_PACKAGE_CONFIG_KEY,
     * collects genericable classes and registers each one with ProxyFactory. The config value is
     * cast to List<String> without a check.
     */
    @Deprecated
    private void synchronizeSharedClassLoader() {
        ProxyFactory proxyFactory = this.require(ProxyFactory.class);
        ClassScanner scanner = new UrlClassLoaderScanner(SystemClassLoaderContainer.getSharedClassLoader(), null);
        List<String> packages = ObjectUtils.cast(this.require(Config.class).get(this, BASE_PACKAGE_CONFIG_KEY));
        scanner.addClassNameFilter(ClassNamePackageFilter.create(packages));
        GenericableScanner genericableScanner = new GenericableScanner(scanner);
        genericableScanner.scan();
        genericableScanner.getGenericableClasses().values().forEach(proxyFactory::registerGenericable);
    }
}
