package com.huawei.fitframework.broker.conf;

/**
 * 表示服务中路由配置。
 *
 */
public interface RouteConfiguration {
    /**
     * 获取默认使用的服务实现。
     *
     * @return 表示默认使用的服务实现的 {@link String}。
     */
    String defaultFitable();

    /**
     * 获取规则路由配置。
     *
     * @return 表示规则路由配置的 {@link RuleRouteConfiguration}。
     */
    RuleRouteConfiguration rule();
}
