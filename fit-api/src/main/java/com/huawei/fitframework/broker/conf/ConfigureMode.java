package com.huawei.fitframework.broker.conf;

/**
 * 表示配置更新时的模式。
 * <p>在进行配置更新时，可以选择合适的更新模式，详见
 * {@link BrokerConfigurationConfigurator#configure(ConfigurableBrokerConfiguration, ConfigureMode)}</p>
 *
 */
public enum ConfigureMode {
    /**
     * 加法模式。
     *
     * @see BrokerConfigurationConfigurator#configure(ConfigurableBrokerConfiguration, ConfigureMode)
     */
    APPEND,

    /**
     * 替换模式。
     *
     * @see BrokerConfigurationConfigurator#configure(ConfigurableBrokerConfiguration, ConfigureMode)
     */
    REPLACE,
}
