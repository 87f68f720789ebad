package com.huawei.fitframework.conf.startup;

import java.util.Collection;

/**
 * 表示启动配置的建造者。
 *
 */
public interface StartupConfigBuilder {
    /**
     * 填写应用的信息。
     *
     * @param application 表示应用信息的 {@link StartupConfig.Application}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder application(StartupConfig.Application application);

    /**
     * 填写工位信息。
     *
     * @param worker 表示工位信息的 {@link StartupConfig.Worker}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder worker(StartupConfig.Worker worker);

    /**
     * 添加一个插件，填入的插件作为系统级别插件。
     *
     * @param plugin 表示新的插件的 {@link StartupConfig.Plugin}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder addSystemPlugin(StartupConfig.Plugin plugin);

    /**
     * 添加多个插件，填入的插件作为系统级别插件。
     *
     * @param plugins 表示新的插件集合的 {@link Collection}{@code <}{@link StartupConfig.Plugin}{@code >}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder addSystemPlugins(Collection<StartupConfig.Plugin> plugins);

    /**
     * 添加一个插件，填入的插件作为用户级别插件。
     *
     * @param plugin 表示新的插件的 {@link StartupConfig.Plugin}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder addUserPlugin(StartupConfig.Plugin plugin);

    /**
     * 添加多个插件，填入的插件作为用户级别插件。
     *
     * @param plugins 表示新的插件集合的 {@link Collection}{@code <}{@link StartupConfig.Plugin}{@code >}。
     * @return 表示启动配置的建造者的 {@link StartupConfigBuilder}。
     */
    StartupConfigBuilder addUserPlugins(Collection<StartupConfig.Plugin> plugins);

    /**
     * 基于已配置的属性构造出启动配置。
     *
     * @return 表示已构造的启动配置的 {@link StartupConfig}。
     */
    StartupConfig build();
}
