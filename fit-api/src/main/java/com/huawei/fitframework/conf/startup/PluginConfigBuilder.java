package com.huawei.fitframework.conf.startup;

/**
 * 表示插件配置的建造者。
 *
 */
public interface PluginConfigBuilder {
    /**
     * 为插件设置名称。
     *
     * @param name 表示插件名称的 {@link String}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     */
    PluginConfigBuilder name(String name);

    /**
     * 通过物理地址来填写插件文件所在的位置，但推荐使用 {@link #relativeLocation(String,String)}。
     *
     * @param path 表示物理路径的 {@link String}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     * @see #relativeLocation(String, String)
     */
    PluginConfigBuilder absoluteLocation(String path);

    /**
     * 明确插件 lib 目录所在的位置，经常与 {@link #thirdParty(String)} 一起使用。
     *
     * @param path 表示物理路径的 {@link String}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     * @see #thirdParty(String)
     */
    PluginConfigBuilder lib(String path);

    /**
     * 明确插件 third-party 目录所在的位置，经常与 {@link #lib(String)} 一起使用。
     *
     * @param path 表示物理路径的 {@link String}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     * @see #lib(String)
     */
    PluginConfigBuilder thirdParty(String path);

    /**
     * 通过相对于 Worker 的路径来填写插件文件所在的位置。
     *
     * @param workerDirectory 表示工位目录的 {@link String}。
     * @param path 表示相对物理路径的 {@link String}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     */
    PluginConfigBuilder relativeLocation(String workerDirectory, String path);

    /**
     * 表示插件的优先级。
     *
     * @param level 表示插件优先级的 {@code int}。
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     */
    PluginConfigBuilder level(int level);

    /**
     * 指定插件为系统级别。系统级别的插件会优先于用户级别执行，可以确保一些基础能力优先被加载和准备。
     * <p>系统级插件的优先级设为默认优先级 {@link StartupConfig.Plugin#defaultSystemLevel()}，可通过 {@link #level(int)} 调整。</p>
     *
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     * @see #user()
     * @see StartupConfig.Plugin#defaultSystemLevel()
     * @see #level(int)
     */
    PluginConfigBuilder system();

    /**
     * 指定插件为用户级别。用户级别的插件会晚于系统级插件执行，通常是使用系统插件提供的基础能力为业务提供服务。
     * <p>用户级插件的优先级设为默认优先级 {@link StartupConfig.Plugin#defaultUserLevel()}，可通过 {@link #level(int)} 调整。</p>
     *
     * @return 表示插件配置建造者的 {@link PluginConfigBuilder}。
     * @see #system()
     * @see #level(int)
     * @see StartupConfig.Plugin#defaultUserLevel()
     */
    PluginConfigBuilder user();

    /**
     * 基于已配置的属性构造出插件的配置项。
     *
     * @return 表示已构造的插件配置项的 {@link StartupConfig.Plugin}。
     */
    StartupConfig.Plugin build();
}
