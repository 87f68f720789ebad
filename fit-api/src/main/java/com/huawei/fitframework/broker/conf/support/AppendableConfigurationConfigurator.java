package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurationConfigurator;

/**
 * 表示可追加的 {@link ConfigurationConfigurator}。
 */
public class AppendableConfigurationConfigurator extends AbstractConfigurationConfigurator {
    /**
     * {@link AppendableConfigurationConfigurator} 的单例对象。
     */
    public static final ConfigurationConfigurator INSTANCE = new AppendableConfigurationConfigurator();
}
