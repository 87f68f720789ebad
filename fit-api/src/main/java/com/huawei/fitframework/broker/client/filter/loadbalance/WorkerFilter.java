/*
 * Invoker.Filter that keeps only targets whose workerId equals the one given at construction,
 * ignoring the fitable and the local worker id.
 */
package com.huawei.fitframework.broker.client.filter.loadbalance;

import com.huawei.fitframework.broker.client.Invoker;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.filter.Target;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 表示只保留指定进程的调用目标过滤器。
 */
public class WorkerFilter implements Invoker.Filter {
    private final String workerId;

    /**
     * 使用进程标识初始化 {@link WorkerFilter}。
     *
     * @param workerId 表示进程标识的 {@link String}。
     */
    public WorkerFilter(String workerId) {
        this.workerId = workerId;
    }

    @Override
    public List<Target> filter(Fitable fitable, String localWorkerId, List<Target> toFilterTargets) {
        // Objects.equals lets a null workerId match targets without an id. No match yields an
        // empty list. The result is a new list in the input order.
        return toFilterTargets.stream()
                .filter(target -> Objects.equals(target.getWorkerId(), this.workerId))
                .collect(Collectors.toList());
    }
}
