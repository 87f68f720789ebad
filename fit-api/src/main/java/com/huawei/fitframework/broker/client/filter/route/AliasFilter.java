/*
 * RouterV2.Filter that keeps the fitables listing the constructor's alias, ignoring the call
 * arguments.
 */
package com.huawei.fitframework.broker.client.filter.route;

import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.Fitable;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 表示选择带有指定别名的服务实现的过滤器。
 */
public class AliasFilter implements RouterV2.Filter {
    private final String alias;

    /**
     * 使用别名初始化 {@link AliasFilter}。
     *
     * @param alias 表示服务实现别名的 {@link String}。
     */
    public AliasFilter(String alias) {
        this.alias = alias;
    }

    @Override
    public List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args) {
        // Each fitable's aliases list must be non-null. Order is kept, and an empty result means
        // no fitable carries the alias.
        return toFilterFitables.stream()
                .filter(fitable -> fitable.getAliases().contains(this.alias))
                .collect(Collectors.toList());
    }
}
