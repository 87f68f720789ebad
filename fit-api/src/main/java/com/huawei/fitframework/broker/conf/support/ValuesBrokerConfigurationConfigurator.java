/*
 * Applies an in-memory map of configuration values to a broker configuration, picking the
 * genericable-level configurator by mode. Null values become an empty map, and a null mode is
 * treated as APPEND.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.MapBuilder;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Collections;
import java.util.Map;

/**
 * 表示基于数据集的注册中心配置。
 */
public class ValuesBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    /**
     * A shared table built once, mapping APPEND to the appendable configurator and REPLACE to the
     * replaceable one.
     */
    private static final Map<ConfigureMode, ConfigurationConfigurator> CONFIGURATORS =
            MapBuilder.<ConfigureMode, ConfigurationConfigurator>get()
                    .put(ConfigureMode.APPEND, ConfigurationConfigurator.appendable())
                    .put(ConfigureMode.REPLACE, ConfigurationConfigurator.replaceable()).build();

    private final Map<String, Object> values;

    /**
     * 基于数据集初始化 {@link ValuesBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param values 表示配置数据的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     */
    public ValuesBrokerConfigurationConfigurator(Map<String, Object> values) {
        // The fallback map is set here, once, so configure never sees null values.
        this.values = ObjectUtils.nullIf(values, Collections.emptyMap());
    }

    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        // For example, configure(dest, null) looks up APPEND and hands dest and the stored values
        // to the appendable configurator.
        CONFIGURATORS.get(ObjectUtils.nullIf(mode, ConfigureMode.APPEND))
                .configure(destination, this.values);
    }
}
