package com.huawei.fitframework.broker.conf;

import java.util.Collection;

/**
 * 表示可写的路由配置。
 *
 */
public interface ConfigurableRuleRouteConfiguration extends RuleRouteConfiguration {
    /**
     * 为服务配置设置路由规则ID。
     *
     * @param id 表示待设置的规则ID的 {@link String}。
     * @return 表示设置后的规则配置的
     * {@link ConfigurableRuleRouteConfiguration}。
     */
    ConfigurableRuleRouteConfiguration id(String id);

    /**
     * 为服务配置设置规则策略。
     * <p>若该规则路由配置已经声明了部分规则策略，则旧的规则策略将被指定的规则策略覆盖。</p>
     *
     * @param policies 表示待设置的规则策略的
     * {@link Collection}{@code <}{@link RuleRoutePolicy}{@code >}。
     * @return 表示设置后的规则配置的
     * {@link ConfigurableRuleRouteConfiguration}。
     */
    ConfigurableRuleRouteConfiguration policies(Collection<RuleRoutePolicy> policies);
}
