/*
 * Installs the framework itself as a plugin named proxy-repository:local, rooted at the framework
 * directory. It uses the container's main registry instead of creating one, and the installer's
 * own class loader. Before the base install it registers an observer with
 * FrameworkClassLoaderUtils, so URLs reported later are scanned into the same main registry.
 */
package com.huawei.fitframework.plugin.support;

import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fitframework.broker.client.ioc.FitableComponentResolver;
import com.huawei.fitframework.core.common.util.ClassNamePackageFilter;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.ioc.support.DefaultComponentScanner;
import com.huawei.fitframework.plugin.Plugin;
import com.huawei.fitframework.plugin.util.FrameworkClassLoaderUtils;
import com.huawei.fitframework.runtime.SystemDirectories;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * 为框架自身提供加载器。
 */
public class FrameworkPluginInstaller extends AbstractPluginInstaller {
    private final SystemDirectories.Framework frameworkDirectory;

    /**
     * 使用指定的容器初始化加载器。
     *
     * @param container 表示加载器的容器上下文的 {@link ComponentContainer}。
     * @param frameworkDirectory 表示框架根目录的 {@link SystemDirectories.Framework}。
     * @throws IllegalArgumentException 当 {@code container} 或 {@code frameworkDirectory} 为 {@code null} 时。
     */
    public FrameworkPluginInstaller(ComponentContainer container, SystemDirectories.Framework frameworkDirectory) {
        super(container);
        this.frameworkDirectory = notNull(frameworkDirectory, "Directory of framework to start cannot be null.");
    }

    @Override
    public String getPluginName() {
        // The fixed name is also the key used to fetch the local proxy repository in
        // resolveLocalFitableIdentities.
        return "proxy-repository:local";
    }

    @Override
    public File getPluginDirectory() {
        return this.frameworkDirectory.root();
    }

    @Override
    public Plugin install() {
        // The observer is set before super.install so URL lists reported from then on are passed
        // to scanUrls.
        FrameworkClassLoaderUtils.setUrlObserver(this::scanUrls);
        return super.install();
    }

    @Override
    protected ComponentRegistry instantiateRegistry() {
        // No registry is created or installed; the container's own registry receives the framework
        // components.
        return this.getContainer().getRegistry();
    }

    private void scanUrls(List<URL> urls) {
        DefaultComponentScanner.Factory factory = new DefaultComponentScanner.Factory();
        ComponentScanner scanner = factory.create(this.getClassLoader());
        scanner.addComponentResolver(new FitableComponentResolver());
        // Only classes from the reported URLs pass, further limited to the configured scan
        // packages; this path always uses DefaultComponentScanner, not a factory from the
        // container.
        scanner.addUrlFilter(urls::contains);
        scanner.addClassNameFilter(ClassNamePackageFilter.create(this.getScanPackages()));
        scanner.scan(this.instantiateRegistry());
    }
}
