package com.huawei.fitframework.plugin;

import com.huawei.fitframework.broker.BundleIdentity;

import java.io.File;
import java.util.List;

/**
 * 为插件提供定义。
 *
 */
public interface Plugin {
    /**
     * 获取和当前插件绑定的类加载器实例。
     *
     * @return 表示和当前插件绑定的类加载器的 {@link ClassLoader}。
     */
    ClassLoader getClassLoader();

    /**
     * 获取当前插件所属的插件管理器。
     *
     * @return 表示插件管理器实例的 {@link PluginManager}。
     */
    PluginManager getManager();

    /**
     * 获取插件名称。
     *
     * @return 表示插件名称的 {@link String}。
     */
    String getName();

    /**
     * 获取插件的根目录。
     *
     * @return 表示插件根目录的 {@link File}，且根目录必须存在。
     */
    File getBaseDirectory();

    /**
     * 获取插件包含的功能实现的标识列表。
     *
     * @return 表示功能实现的标识列表的 {@link List}，这些功能实现的标识都应该是唯一的。
     */
    List<BundleIdentity> getLocalFitableIdentities();

    /**
     * 解析插件。
     * <p>将插件中的所有的功能实现的静态信息，注册到处于运行状态的系统上。</p>
     */
    void resolve();

    /**
     * 启动插件。
     */
    void start();

    /**
     * 停止插件。
     */
    void stop();
}
