package com.huawei.fitframework.broker.client.support.route;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.filter.route.PreferRuleFilter;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 为 {@link PreferRuleFilter} 提供默认实现：依次按路由规则、默认的服务实现选择，都没有时不做过滤。
 */
public class DefaultPreferFilter implements PreferRuleFilter {
    private final DefaultRuleFilter ruleFilter;

    /**
     * 使用 {@link BrokerClient} 初始化 {@link DefaultPreferFilter}。
     *
     * @param brokerClient 表示 Broker 客户端的 {@link BrokerClient}。
     */
    public DefaultPreferFilter(BrokerClient brokerClient) {
        this.ruleFilter = new DefaultRuleFilter(brokerClient);
    }

    @Override
    public List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args) {
        return this.ruleFilter.route(toFilterFitables, args).orElseGet(() -> this.preferDefault(toFilterFitables));
    }

    private List<Fitable> preferDefault(List<Fitable> fitables) {
        List<Fitable> defaults = fitables.stream().filter(Fitable::isDefault).collect(Collectors.toList());
        return defaults.isEmpty() ? fitables : defaults;
    }
}
