/*
 * Narrows the candidate fitables for a call in three stages and stops at the first stage that
 * gives a result. It first uses a fitable id read from the local context, then the rules of
 * DefaultRuleFilter, then the default flag. Each stage returns an Optional, and an empty Optional
 * passes the list to the next stage. If no candidate is default, the full list is returned
 * unchanged.
 */
package com.huawei.fitframework.broker.client.support.route;

import com.huawei.fit.sdk.context.GetLocalContext;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.filter.route.PreferRuleFilter;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 为 {@link PreferRuleFilter} 提供默认实现：依次按本地上下文指定的服务实现、路由规则、默认的服务实现选择，
 * 都没有时不做过滤。
 */
public class DefaultPreferFilter implements PreferRuleFilter {
    private static final String LOAD_BALANCE_KEY_PREFIX = "fit.loadBalance.";

    private final BrokerClient brokerClient;
    private final DefaultRuleFilter ruleFilter;

    /**
     * 使用 {@link BrokerClient} 初始化 {@link DefaultPreferFilter}。
     *
     * @param brokerClient 表示 Broker 客户端的 {@link BrokerClient}。
     */
    public DefaultPreferFilter(BrokerClient brokerClient) {
        this.brokerClient = brokerClient;
        this.ruleFilter = new DefaultRuleFilter(brokerClient);
    }

    @Override
    public List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args) {
        return this.loadBalanced(toFilterFitables)
                .orElseGet(() -> this.ruleFilter.route(toFilterFitables, args)
                        .orElseGet(() -> this.preferDefault(toFilterFitables)));
    }

    /**
     * 本地上下文的 {@code fit.loadBalance.<泛服务标识>}（网关按负载均衡配置写入）指定了服务实现时只保留它。
     * <p>本地上下文经按默认选择的代理读取，以免再经本过滤器而递归。</p>
     */
    private Optional<List<Fitable>> loadBalanced(List<Fitable> fitables) {
        // Looked up on every filter call. Without a local context provider, or with no candidates,
        // this stage is skipped.
        GetLocalContext localContext = this.brokerClient.getProxyByDefault(GetLocalContext.class);
        if (fitables.isEmpty() || localContext == null) {
            return Optional.empty();
        }
        // The key uses the first candidate's genericable id; for genericable g1 it reads
        // fit.loadBalance.g1.
        String fitableId = localContext.process(LOAD_BALANCE_KEY_PREFIX + fitables.get(0).getGenericableId());
        // An id that is set but matches no candidate yields an empty list, which still counts as a
        // result. The later stages do not run, and selection then reports that no fitable matched.
        return Optional.ofNullable(fitableId)
                .map(id -> fitables.stream()
                        .filter(fitable -> Objects.equals(fitable.getFitableId(), id))
                        .collect(Collectors.toList()));
    }

    private List<Fitable> preferDefault(List<Fitable> fitables) {
        List<Fitable> defaults = fitables.stream().filter(Fitable::isDefault).collect(Collectors.toList());
        // With no default candidate, every candidate passes through, so the caller's own selection
        // decides.
        return defaults.isEmpty() ? fitables : defaults;
    }
}
