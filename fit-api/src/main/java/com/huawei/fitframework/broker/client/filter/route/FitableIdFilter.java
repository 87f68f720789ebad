/*
 * RouterV2.Filter that keeps only fitables whose id equals the one given at construction, ignoring
 * the call arguments.
 */
package com.huawei.fitframework.broker.client.filter.route;

import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.Fitable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 表示选择指定标识的服务实现的过滤器。
 */
public class FitableIdFilter implements RouterV2.Filter {
    private final String fitableId;

    /**
     * 使用服务实现标识初始化 {@link FitableIdFilter}。
     *
     * @param fitableId 表示服务实现唯一标识的 {@link String}。
     */
    public FitableIdFilter(String fitableId) {
        this.fitableId = fitableId;
    }

    @Override
    public List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args) {
        // Objects.equals makes a null id match fitables without an id. Duplicate ids all survive,
        // in input order, in a new list.
        return toFilterFitables.stream()
                .filter(fitable -> Objects.equals(fitable.getFitableId(), this.fitableId))
                .collect(Collectors.toList());
    }
}
