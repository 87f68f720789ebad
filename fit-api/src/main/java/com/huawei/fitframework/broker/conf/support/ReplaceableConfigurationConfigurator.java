/*
 * Turns the base configurator's behavior into replacement by clearing tags, params and fitables
 * before the base class applies the new values.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationConfigurator;

import java.util.Map;

/**
 * 表示替换的配置配置器。
 * <p>该配置器会额外 {@link ConfigurableGenericableConfiguration#clearTags() 清空标签表达式}、
 * {@link ConfigurableGenericableConfiguration#clearParams() 清空泛型参数}、
 * {@link ConfigurableGenericableConfiguration#clearFitables() 清空调用指定}以替换配置。</p>
 *
 */
public class ReplaceableConfigurationConfigurator extends AbstractConfigurationConfigurator {
    /**
     * 表示配置配置器的唯一实例。
     */
    public static final ConfigurationConfigurator INSTANCE = new ReplaceableConfigurationConfigurator();

    @Override
    public void configure(ConfigurableGenericableConfiguration configuration, Map<String, Object> values) {
        // Clearing must come before super.configure, or the values just applied would be erased.
        // Only these three parts are cleared here.
        configuration.clearTags();
        configuration.clearParams();
        configuration.clearFitables();
        super.configure(configuration, values);
    }
}
