package com.huawei.fitframework.plugin;

import java.io.File;

/**
 * 定义为指定插件进行初始化所需要必备信息。
 *
 */
public interface PluginInstaller {
    /**
     * 获取当前待构造的插件的名字。
     *
     * @return 表示当前待构造的插件的名字的 {@link String}。
     */
    String getPluginName();

    /**
     * 获取当前待构造的插件所在的目录。
     *
     * @return 表示当前待构造的插件所在的目录的 {@link File}。
     */
    File getPluginDirectory();

    /**
     * 使用当前配置信息构造一个新的 {@link Plugin} 实例。
     *
     * @return 表示构造完成的 {@link Plugin} 实例的 {@link Plugin}。
     */
    Plugin install();
}
