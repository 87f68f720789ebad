package com.huawei.fitframework.broker.conf;

import com.huawei.fitframework.broker.conf.support.AppendableConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.ReplaceableConfigurationConfigurator;

import java.util.Map;

/**
 * 为 Broker 的配置提供配置器。
 *
 */
public interface ConfigurationConfigurator {
    /**
     * 使用指定的配置内容，配置 Broker 的配置。
     *
     * @param configurable 表示待配置的 Broker 配置的 {@link ConfigurableBrokerConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableBrokerConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置服务的配置。
     *
     * @param configurable 表示待配置的服务配置的 {@link ConfigurableGenericableConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableGenericableConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置服务实现的配置。
     *
     * @param configurable 表示待配置的服务实现配置的 {@link ConfigurableFitableConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableFitableConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置路由配置。
     *
     * @param configurable 表示待配置的路由配置的 {@link ConfigurableRouteConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableRouteConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置规则路由配置。
     *
     * @param configurable 表示待配置的规则路由配置的 {@link ConfigurableRuleRouteConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableRuleRouteConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置安全认证的配置。
     *
     * @param configurable 表示待配置的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableTrustConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置标记器配置。
     *
     * @param configurable 表示待配置的标记器配置的 {@link ConfigurableTaggerConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableTaggerConfiguration configurable, Map<String, Object> values);

    /**
     * 使用指定的配置内容，配置服务参数的配置。
     *
     * @param configurable 表示待配置的服务参数配置的
     * {@link ConfigurableGenericableParamConfiguration}。
     * @param values 表示配置所需的配置内容的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    void configure(ConfigurableGenericableParamConfiguration configurable, Map<String, Object> values);

    /**
     * 获取补充的配置配置器。
     * <p>在进行 Broker 配置更新时，若使用该配置配置器，则目标配置将会在原有配置的基础上新增或更新，
     * 原有的配置项会被保留。</p>
     *
     * @return 表示补充的配置配置器的 {@link ConfigurationConfigurator}。
     */
    static ConfigurationConfigurator appendable() {
        // The same shared instance comes back on every call, so any state it held would be shared
        // by all callers.
        return AppendableConfigurationConfigurator.INSTANCE;
    }

    /**
     * 获取替换的配置配置器。
     * <p>在进行 Broker 配置更新时，若使用该配置配置器，则目标配置将会被替换，原有的配置项会被移除。</p>
     *
     * @return 表示替换的配置配置器的 {@link ConfigurationConfigurator}。
     */
    static ConfigurationConfigurator replaceable() {
        // This is also one shared instance. Unlike appendable, existing entries absent from the
        // values are dropped.
        return ReplaceableConfigurationConfigurator.INSTANCE;
    }
}
