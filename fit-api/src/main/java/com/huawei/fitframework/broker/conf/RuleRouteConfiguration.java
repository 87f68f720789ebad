package com.huawei.fitframework.broker.conf;

import java.util.Collection;

/**
 * 表示服务中规则策略路由配置。
 *
 * @see RuleRoutePolicy
 */
public interface RuleRouteConfiguration {
    /**
     * 获取规则路由的ID。
     *
     * @return 表示规则ID的 {@link String}。
     */
    String id();

    /**
     * 获取规则策略列表。
     *
     * @return 表示规则策略列表的 {@link Collection}{@code <}{@link RuleRoutePolicy}{@code >}。
     */
    Collection<RuleRoutePolicy> policies();

    /**
     * 判断服务中是否包含指定的规则策略。
     *
     * @param policy 表示规则策略的 {@link RuleRoutePolicy}。
     * @return 若服务中包含指定的规则策略，则为 {@code true}，否则为 {@code false}。
     */
    boolean containsPolicy(RuleRoutePolicy policy);
}
