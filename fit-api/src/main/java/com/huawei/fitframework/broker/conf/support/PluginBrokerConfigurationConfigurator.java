package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.SystemDirectories;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于插件的注册中心配置。
 */
@Slf4j
public class PluginBrokerConfigurationConfigurator extends ClassicBrokerConfigurationConfigurator {
    /**
     * 使用插件初始化 {@link PluginBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param plugin 表示插件的系统目录的 {@link SystemDirectories.Plugin}。
     * @throws IllegalArgumentException 当 {@code plugin} 为 {@code null} 时。
     */
    public PluginBrokerConfigurationConfigurator(SystemDirectories.Plugin plugin) {
        // The null check runs inside the super call because nothing may come before super().
        // plugin.conf() is evaluated only after the check passed.
        super(Validation.notNull(plugin, "The plugin to load broker configurations cannot be null.").lib(),
                plugin.conf());
    }
}
