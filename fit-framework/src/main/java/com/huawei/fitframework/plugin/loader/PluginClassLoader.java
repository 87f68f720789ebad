package com.huawei.fitframework.plugin.loader;

import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fitframework.conf.startup.StartupConfig;
import com.huawei.fitframework.plugin.util.ClassLoaderUtils;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.net.URL;
import java.net.URLClassLoader;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 为插件目录提供类加载器。
 *
 * <p>当前的类加载器加载规则如下：
 * <ul>
 *     <li>父类加载器首先进行加载。新的加载器在加载类的时候，应该首先尝试通过父加载器进行加载。</li>
 *     <li>加载插件的 lib 目录内的 jar 文件。</li>
 *     <li>加载插件的 thirdParty 目录内的第三方 jar 文件。</li>
 * </ul>
 */
@Slf4j
public class PluginClassLoader extends URLClassLoader {
    @Getter
    private final String pluginName;

    /**
     * 使用指定的配置创建 {@link PluginClassLoader} 的新实例。
     *
     * @param urls 表示允许新类加载器提供的类资源的 {@link URL}{@code []}。
     * @param parent 表示新类加载器的父加载器的 {@link ClassLoader}。
     * @param name 表示插件的名字的 {@link String}。
     */
    public PluginClassLoader(URL[] urls, ClassLoader parent, String name) {
        super(urls, parent);
        this.pluginName = name;
    }

    /**
     * 创建类加载器。
     *
     * @param plugin 表示指定的插件的根目录配置的 {@link StartupConfig.Plugin}。
     * @return 表示新创建的类加载器的 {@link PluginClassLoader}。
     * @throws IllegalArgumentException 当 {@code plugin} 为 {@code null} 时。
     */
    public static PluginClassLoader create(StartupConfig.Plugin plugin) {
        notNull(plugin, "The folder of plugin cannot be null.");
        SystemDirectories.Plugin directory = SystemDirectories.getPlugin(plugin);
        // The plugin directory is registered with ClassLoaderUtils before its jar URLs are
        // resolved.
        ClassLoaderUtils.addPlugin(directory);
        // The loader searches URLs in array order, so when two jars hold the same class, the first
        // one listed wins.
        URL[] urls = ClassLoaderUtils.resolveJarUrls(directory.lib(), directory.thirdParty());
        // The shared class loader is the parent, so a class it can load is found there before the
        // plugin's own jars. The plugin name is kept for lookups by name.
        return new PluginClassLoader(urls, SystemClassLoaderContainer.getSharedClassLoader(), plugin.name());
    }
}
