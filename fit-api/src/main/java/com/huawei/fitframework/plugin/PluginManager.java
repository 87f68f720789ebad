package com.huawei.fitframework.plugin;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.conf.startup.StartupConfig;

import java.util.List;
import java.util.Optional;

/**
 * 为 {@link Plugin} 的管理提供定义。
 *
 */
@Genericable
public interface PluginManager {
    /**
     * 为指定的插件加载构造器加载信息，基于这些信息构造一个新的 {@link Plugin} 实例。
     * <p>构造的插件实例不会立即添加到当前管理器中，在执行了 {@link Plugin#resolve()} 方法之后才会执行添加操作。</p>
     *
     * @param installer 表示指定的基础信息的加载器的 {@link PluginInstaller}。
     * @return 表示构造完成的 {@link Plugin} 实例的 {@link Plugin}。
     * @throws IllegalArgumentException 当 {@code installer} 为 {@code null} 或多个情况下。
     */
    Plugin install(PluginInstaller installer);

    /**
     * 为指定的插件加载进行初始化。
     *
     * @param plugin 表示指定的插件的 {@link StartupConfig.Plugin}。
     * @return 表示初始化完成的 {@link Plugin} 实例的 {@link Plugin}。
     */
    Plugin install(StartupConfig.Plugin plugin);

    /**
     * 获取此插件管理下注册的所有插件。
     *
     * @return 表示插件列表的 {@link List}{@code <}{@link Plugin}{@code >}。
     */
    List<Plugin> list();

    /**
     * 获取指定名字的插件。
     *
     * @param name 表示指定的 {@link Plugin} 的名字的 {@link String}。
     * @return 名称为指定名字的插件存在时，返回包含该插件的 {@link Optional}{@code <}{@link Plugin}{@code >}；否则返回空的 {@link Optional}
     * {@code <}{@link Plugin}{@code >}。
     */
    Optional<Plugin> get(String name);

    /**
     * 停止指定名字的插件。
     *
     * @param name 表示指定的插件名称的 {@link String}。
     */
    void stop(String name);
}
