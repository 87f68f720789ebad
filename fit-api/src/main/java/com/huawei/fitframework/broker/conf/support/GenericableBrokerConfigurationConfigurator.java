/*
 * Applies configuration values for a single genericable by wrapping them in the broker-wide shape
 * and delegating to the values configurator. The id must not be blank, and the values use an empty
 * map as the null fallback.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.Map;

/**
 * 表示基于范型的注册中心配置。
 */
public class GenericableBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    private final String genericableId;
    private final Map<String, Object> values;

    /**
     * 使用范型标识和范型配置数据初始化 {@link GenericableBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param genericableId 表示范型标识的 {@link String}。
     * @param values 表示范型配置数据的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link Object}{@code >}。
     * @throws IllegalArgumentException 当 {@code genericableId} 为 {@code null}、空字符串或仅包含空格时。
     */
    public GenericableBrokerConfigurationConfigurator(String genericableId, Map<String, Object> values) {
        this.genericableId =
                Validation.notBlank(genericableId, "The id of genericable to configure broker configuration cannot be " +
                        "blank.");
        this.values = ObjectUtils.nullIf(values, Collections.emptyMap());
    }

    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        // For example, id "g1" with values {k=v} becomes {genericables={g1={k=v}}}, which is what
        // the values configurator receives.
        Map<String, Object> genericables = Collections.singletonMap(this.genericableId, this.values);
        // Both maps are immutable singletons built anew on each configure call, so the stored
        // values are never wrapped in place.
        Map<String, Object> broker = Collections.singletonMap("genericables", genericables);
        BrokerConfigurationConfigurator.values(broker).configure(destination, mode);
    }
}
