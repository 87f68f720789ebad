package com.huawei.fitframework.broker.conf;

/**
 * 表示可写的路由配置。
 *
 */
public interface ConfigurableRouteConfiguration extends RouteConfiguration {
    /**
     * 为服务配置设置默认使用的服务实现。
     *
     * @param defaultFitable 表示待设置的默认使用的服务实现的 {@link String}。
     * @return 表示设置后的路由配置的 {@link ConfigurableRouteConfiguration}。
     */
    ConfigurableRouteConfiguration defaultFitable(String defaultFitable);

    /**
     * 为服务配置设置规则。
     *
     * @return 表示设置后的规则配置的 {@link ConfigurableRuleRouteConfiguration}。
     */
    @Override
    ConfigurableRuleRouteConfiguration rule();
}
