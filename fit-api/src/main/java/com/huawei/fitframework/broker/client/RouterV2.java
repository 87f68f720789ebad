package com.huawei.fitframework.broker.client;

import com.huawei.fitframework.broker.client.filter.Fitable;

import java.util.List;

/**
 * 表示泛服务的路由器，用于选择服务实现。
 */
public interface RouterV2 {
    /**
     * 使用指定的过滤器选择服务实现，得到调用器。
     *
     * @param filter 表示服务实现过滤器的 {@link Filter}。
     * @return 表示调用器的 {@link Invoker}。
     */
    Invoker route(Filter filter);

    /**
     * 表示服务实现的过滤器。
     */
    @FunctionalInterface
    interface Filter {
        /**
         * 从待选的服务实现中过滤出满足条件的服务实现。
         *
         * @param toFilterFitables 表示待选服务实现列表的 {@link List}{@code <}{@link Fitable}{@code >}。
         * @param args 表示调用参数的 {@link Object}{@code []}。
         * @return 表示满足条件的服务实现列表的 {@link List}{@code <}{@link Fitable}{@code >}。
         */
        List<Fitable> filter(List<Fitable> toFilterFitables, Object[] args);
    }
}
