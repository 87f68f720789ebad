/*
 * Installs one plugin in a fixed order. First the plugin's configuration unit goes into the
 * container's Config, then components are scanned into a registry chosen by the subclass. Next the
 * container's ProxyFactory is asked for the plugin's local fitable identities, and finally a
 * DefaultPlugin is built from them. Subclasses supply the plugin name, directory and registry, and
 * may replace the class loader, scanner, extra config unit and scan packages. The loader from
 * getClassLoader is the key under which the config unit is installed, and DefaultPluginManager
 * later uninstalls the unit by the plugin's loader.
 */
package com.huawei.fitframework.plugin.support;

import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.ioc.FitableComponentResolver;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.ClassNamePackageFilter;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.ioc.support.DefaultComponentScanner;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.PluginInstaller;
import com.huawei.fitframework.plugin.PluginManager;
import com.huawei.fitframework.plugin.util.ClassLoaderUtils;
import com.huawei.fitframework.plugin.util.PluginConfigUtils;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * 为 {@link PluginInstaller} 提供抽象实现。
 */
@Getter(value = AccessLevel.PROTECTED)
public abstract class AbstractPluginInstaller implements PluginInstaller {
    /**
     * The configuration file is looked up as conf/application.yml under the plugin directory, and
     * the same file name is also passed to PluginConfigUtils together with the class loader.
     */
    private static final String DEFAULT_CONF_DIRECTORY = "conf";
    private static final String DEFAULT_CONF_FILE_NAME = "application.yml";

    /**
     * Shared by every step: it supplies Config, PluginManager, ProxyFactory and, if registered, a
     * ComponentScanner.Factory.
     */
    private final ComponentContainer container;

    /**
     * 使用指定的容器上下文创建映射对象。
     *
     * @param container 表示框架容器的 {@link ComponentContainer}。
     */
    protected AbstractPluginInstaller(ComponentContainer container) {
        this.container = notNull(container, "Component container to start plugin cannot be null.");
    }

    /**
     * 执行插件启动器的安装。
     *
     * @return 表示生成的插件实例的 {@link Plugin}。
     * @see PluginInstaller#install()
     */
    @Override
    public Plugin install() {
        // Configuration is installed first because loadComponents calls getScanPackages, which
        // reads the scan packages through the container's Config.
        this.loadConfigUnit();
        this.loadComponents();
        List<BundleIdentity> localIdentities = this.resolveLocalFitableIdentities();
        return this.instantiatePlugin(localIdentities);
    }

    private void loadConfigUnit() {
        // For a plugin directory plugins/a this gives the file plugins/a/conf/application.yml.
        File configFile = FileUtils.child(this.getPluginDirectory(), DEFAULT_CONF_DIRECTORY, DEFAULT_CONF_FILE_NAME);
        ConfigUnit originConfigUnit = PluginConfigUtils.loadConfigUnit(configFile,
                this.getClassLoader(),
                DEFAULT_CONF_FILE_NAME);
        // The base loadExtendedConfigUnit returns null, so installers that do not override it pass
        // null as the second unit to combine.
        ConfigUnit configUnit = ConfigUnit.combine(originConfigUnit, this.loadExtendedConfigUnit());
        // The unit is keyed by the plugin class loader; DefaultPluginManager later removes it with
        // uninstallUnit on the same loader when the plugin is stopped.
        this.getContainer().require(Config.class).installUnit(this.getClassLoader(), configUnit);
    }

    /**
     * 加载组件信息。
     */
    private void loadComponents() {
        // 将共享类加载器已有路径所在目录中的新 jar 文件追加到共享类加载器。
        synchronizeSharedLibraries();
        // The scanner is bound to the plugin class loader, only class names inside the configured
        // packages pass the filter, and FitableComponentResolver is added so fitable classes are
        // resolved as components.
        ComponentScanner scanner = this.instantiateScanner();
        List<String> scanPackages = this.getScanPackages();
        scanner.addClassNameFilter(ClassNamePackageFilter.create(scanPackages));
        scanner.addComponentResolver(new FitableComponentResolver());
        ComponentRegistry registry = this.instantiateRegistry();
        // The scanner first fills the registry, then the registry scans the same package list
        // itself, passed as an array.
        scanner.scan(registry);
        registry.scan(scanPackages.toArray(new String[0]));
    }

    /**
     * 表示扩展加载的配置单元。用于进行补充返回加载的配置单元。
     *
     * @return 表示扩展加载的配置单元的 {@link ConfigUnit}。
     */
    protected ConfigUnit loadExtendedConfigUnit() {
        // Hook for extra configuration combined with the file-based unit; DefaultPluginInstaller
        // overrides it to expose the plugin directory.
        return null;
    }

    /**
     * 从容器管理的组件中获取对应类型的实例。
     *
     * @param clazz 表示目标类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示获取实例的类型的 {@link T}。
     * @return 表示获取到的实例的 {@link T}。
     */
    protected final <T> T require(Class<T> clazz) {
        return this.getContainer().require(clazz);
    }

    /**
     * 获取系统内的插件的管理器实例。
     *
     * @return 表示系统内的插件的管理器的 {@link PluginManager}。
     */
    protected final PluginManager getManager() {
        return this.require(PluginManager.class);
    }

    /**
     * 生成插件实例。
     *
     * @param localIdentities 表示本地仓库内全部能力标识的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     * @return 表示生成的插件实例的 {@link Plugin}。
     */
    protected Plugin instantiatePlugin(List<BundleIdentity> localIdentities) {
        // The plugin keeps the container so that start and stop can find the registry installed
        // under the plugin name.
        return new DefaultPlugin(this.container,
                this.getManager(),
                this.getClassLoader(),
                this.getPluginName(),
                this.getPluginDirectory(),
                localIdentities);
    }

    /**
     * 获取插件对应的类加载器。
     *
     * @return 表示获取到的类加载器的 {@link ClassLoader}。
     */
    protected ClassLoader getClassLoader() {
        // Defaults to the loader of the concrete installer class; DefaultPluginInstaller returns
        // its own PluginClassLoader instead.
        return this.getClass().getClassLoader();
    }

    /**
     * 获取用户需要扫描的包路径。
     *
     * @return 表示获取到的用户需要扫描的包路径的 {@link List}{@code <}{@link String}{@code >}。
     */
    protected List<String> getScanPackages() {
        // Both the container's Config and this installer are handed to PluginConfigUtils to work
        // out the packages.
        return PluginConfigUtils.getScanBasePackages(this.require(Config.class), this);
    }

    /**
     * Appends to the shared class loader any jars that sit in directories already on it but are
     * not yet among its URLs. Example: if the loader holds lib/a.jar and lib/b.jar has been added
     * to lib, the directory lib is listed once (distinct). Then fromUrls is {a.jar, b.jar} and
     * toUrls is {a.jar}, and each URL reported by CollectionUtils.difference is appended. With no
     * shared loader nothing is done.
     */
    private static void synchronizeSharedLibraries() {
        URLClassLoader sharedClassLoader = SystemClassLoaderContainer.getSharedClassLoader();
        if (sharedClassLoader == null) {
            return;
        }
        Set<URL> fromUrls = Arrays.stream(sharedClassLoader.getURLs())
                .map(AbstractPluginInstaller::directory)
                .distinct()
                .flatMap(AbstractPluginInstaller::jars)
                .collect(Collectors.toSet());
        Set<URL> toUrls = new HashSet<>(Arrays.asList(sharedClassLoader.getURLs()));
        CollectionUtils.difference(fromUrls, toUrls).forEach(added -> appendJarUrl(sharedClassLoader, added));
    }

    /**
     * The URL is turned into a File through its URI path and the parent is returned, so a jar URL
     * yields its containing directory; a URI syntax error becomes an IllegalStateException naming
     * the URL.
     */
    private static File directory(URL url) {
        final File file;
        try {
            file = new File(url.toURI().getPath());
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(StringUtils.format("Fail to convert URL to file. [url={0}]",
                    url.toExternalForm()), ex);
        }
        return file.getParentFile();
    }

    /**
     * Jar URLs in the directory are resolved by ClassLoaderUtils.
     */
    private static Stream<URL> jars(File directory) {
        return Arrays.stream(ClassLoaderUtils.resolveJarUrls(directory));
    }

    /**
     * addURL is protected on URLClassLoader, so it is looked up there by reflection and made
     * accessible before being invoked on the shared loader.
     */
    private static void appendJarUrl(URLClassLoader loader, URL jarUrl) {
        Method method = ReflectionUtils.getDeclaredMethod(URLClassLoader.class, "addURL", URL.class);
        method.setAccessible(true);
        ReflectionUtils.invoke(loader, method, jarUrl);
    }

    /**
     * 获取插件对应的注册表。
     * <p>加载一个插件的时候，可以有两种方式实现的加载行为，如下：</p>
     * <ul>
     *     <li>创建一个插件对应的注册表，用于存储插件中的所有组件信息。默认插件的加载采用这种方式。</li>
     *     <li>不创建其他注册表，直接使用系统注册表。框架自身的加载采用这种方式。</li>
     * </ul>
     *
     * @return 表示获取到的注册表对象的 {@link ComponentRegistry}。
     */
    protected abstract ComponentRegistry instantiateRegistry();

    /**
     * 获取插件对应的扫描器。
     *
     * @return 表示获取到的扫描器的 {@link ComponentScanner}。
     */
    protected ComponentScanner instantiateScanner() {
        // A scanner factory registered in the container wins; otherwise a
        // DefaultComponentScanner.Factory is created, and either way the scanner uses the plugin
        // class loader.
        ComponentScanner.Factory defaultFactory =
                this.getContainer()
                        .get(ComponentScanner.Factory.class)
                        .map(ComponentScanner.Factory.class::cast)
                        .orElseGet(DefaultComponentScanner.Factory::new);
        return defaultFactory.create(this.getClassLoader());
    }

    /**
     * 获取能力的本地仓库中的全部能力。
     *
     * @return 表示获取到的全部能力的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     */
    protected List<BundleIdentity> resolveLocalFitableIdentities() {
        ProxyFactory proxyFactory = this.require(ProxyFactory.class);
        // The lookup is by plugin name; when ProxyFactory has no local repository for that name,
        // an empty list is returned.
        return proxyFactory.getLocalProxyRepository(this.getPluginName())
                .map(ProxyRepository::getFitableIdentities)
                .orElse(Collections.emptyList());
    }
}
