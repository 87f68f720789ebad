/*
 * Narrows a list of candidate fitables to the one chosen by a routing rule, or leaves the list
 * unchanged when no rule applies. `filter` delegates to `route` and turns an empty `Optional` into
 * the original list. `route` asks the broker client for a rule container on each call. It then
 * looks up a rule by the first candidate's genericable id and the call arguments. Finally it keeps
 * only the candidates whose fitable id equals the rule's result.
 */
package com.huawei.fitframework.broker.client.support.route;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.proxy.support.invoker.RuleContainer;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 表示按路由规则选择服务实现的过滤器。泛服务配置了路由规则时，只保留规则计算出的服务实现，否则不做过滤。
 */
public class DefaultRuleFilter implements RouterV2.Filter {
    private final BrokerClient brokerClient;

    /**
     * 使用 {@link BrokerClient} 初始化 {@link DefaultRuleFilter}，规则容器通过它获取。
     *
     * @param brokerClient 表示 Broker 客户端的 {@link BrokerClient}。
     */
    public DefaultRuleFilter(BrokerClient brokerClient) {
        this.brokerClient = Validation.notNull(brokerClient, "The broker client of rule filter cannot be null.");
    }

    @Override
    public List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args) {
        // An empty `Optional` means no rule applied, so the input passes through. An `Optional`
        // holding an empty list is returned as is, so the caller gets no fitables rather than the
        // original ones.
        return this.route(toFilterFitables, args).orElse(toFilterFitables);
    }

    /**
     * 按路由规则选择服务实现。
     *
     * @param fitables 表示待选服务实现的 {@link List}{@code <}{@link Fitable}{@code >}。
     * @param args 表示调用参数的 {@link Object}{@code []}。
     * @return 表示规则选出的服务实现的 {@link Optional}；没有规则时为空，规则选出的服务实现不在待选之中时为空列表。
     * @throws com.huawei.fitframework.broker.client.exception.RoutingException 当规则没有得到服务实现时。
     */
    Optional<List<Fitable>> route(List<Fitable> fitables, Object[] args) {
        // A null or empty list has nothing to route, and `get(0)` below would fail on it.
        if (CollectionUtils.isEmpty(fitables)) {
            return Optional.empty();
        }
        // A null proxy means no rule container is available, so routing is skipped and the input
        // is kept.
        RuleContainer ruleContainer = this.brokerClient.getProxy(RuleContainer.class);
        if (ruleContainer == null) {
            return Optional.empty();
        }
        // The genericable id is read from the first candidate only, which relies on every
        // candidate sharing one genericable. The arguments are passed so that the rule can depend
        // on them.
        Optional<RuleContainer.Rule> rule = ruleContainer.getRule(fitables.get(0).getGenericableId(), args);
        if (!rule.isPresent()) {
            return Optional.empty();
        }
        // For example, with candidates formal and casual, a rule yielding "casual" leaves
        // [casual], while a rule yielding an id not among them leaves [].
        String fitableId = rule.get().execute();
        return Optional.of(fitables.stream()
                .filter(fitable -> Objects.equals(fitable.getFitableId(), fitableId))
                .collect(Collectors.toList()));
    }
}
