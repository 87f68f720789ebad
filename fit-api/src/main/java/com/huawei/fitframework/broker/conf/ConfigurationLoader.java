package com.huawei.fitframework.broker.conf;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 为配置的加载器。
 * <p>负责 {@link BrokerConfiguration Broker 的配置}的加载和更新。</p>
 *
 */
@Genericable
public interface ConfigurationLoader {
    /**
     * 加载 Broker 配置。
     *
     * @return 表示加载到的 Broker 配置的 {@link BrokerConfiguration}。
     */
    BrokerConfiguration load();

    /**
     * 使用指定的模式和配置器，更新 Broker 的配置。
     *
     * @param configurator 表示 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     * @param mode 表示配置更新的模式的 {@link ConfigureMode}。
     * @see ConfigureMode
     */
    void configure(BrokerConfigurationConfigurator configurator, ConfigureMode mode);
}
