/*
 * Builds one broker configuration when constructed and hands out that same instance on every load.
 * Construction applies each plugin directory's configurator and then the framework directory's,
 * all in APPEND mode. Later configure calls change the same object, so callers that already loaded
 * it see those changes.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfiguration;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.SystemDirectories;

/**
 * 表示 {@link ConfigurationLoader} 的默认实现。
 *
 */
public class DefaultConfigurationLoader implements ConfigurationLoader {
    private final ConfigurableBrokerConfiguration configuration;

    /**
     * 创建 {@link DefaultConfigurationLoader} 类的默认实例。
     */
    public DefaultConfigurationLoader() {
        this.configuration = new DefaultConfigurableBrokerConfiguration();
        // Plugins go first, in the order allPlugins yields them, and the framework configurator
        // runs after all of them.
        SystemDirectories.allPlugins()
                .forEach(plugin -> BrokerConfigurationConfigurator.plugin(plugin)
                        .configure(this.configuration, ConfigureMode.APPEND));
        BrokerConfigurationConfigurator.framework(SystemDirectories.framework())
                .configure(this.configuration, ConfigureMode.APPEND);
    }

    @Override
    public BrokerConfiguration load() {
        return this.configuration;
    }

    @Override
    public void configure(BrokerConfigurationConfigurator configurator, ConfigureMode mode) {
        // Rejects a null configurator before applying it with the caller's mode.
        Validation.notNull(configurator, "The configurator to configure broker configuration cannot be null.")
                .configure(this.configuration, mode);
    }
}
