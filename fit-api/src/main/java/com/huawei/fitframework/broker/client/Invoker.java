package com.huawei.fitframework.broker.client;

import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.filter.Target;

import java.util.List;

/**
 * 表示已选定服务实现的调用器。
 */
public interface Invoker {
    /**
     * 设置远程调用目标的过滤器。
     *
     * @param filter 表示目标过滤器的 {@link Filter}。
     * @return 表示当前调用器的 {@link Invoker}。
     */
    Invoker filter(Filter filter);

    /**
     * 设置调用上下文。
     *
     * @param context 表示调用上下文的 {@link InvokeContext}。
     * @return 表示当前调用器的 {@link Invoker}。
     */
    Invoker context(InvokeContext context);

    /**
     * 调用失败时不再调用降级的服务实现。
     *
     * @return 表示当前调用器的 {@link Invoker}。
     */
    Invoker ignoreDegradation();

    /**
     * 调用时不使用安全防护。
     *
     * @return 表示当前调用器的 {@link Invoker}。
     */
    Invoker ignoreTrust();

    /**
     * 执行调用。
     *
     * @param args 表示调用参数的 {@link Object}{@code []}。
     * @param <T> 表示调用结果的类型。
     * @return 表示调用结果的 {@link T}。
     */
    <T> T invoke(Object... args);

    /**
     * 表示远程调用目标的过滤器。
     */
    @FunctionalInterface
    interface Filter {
        /**
         * 过滤服务实现的调用目标。
         *
         * @param fitable 表示已选定的服务实现的 {@link Fitable}。
         * @param localWorkerId 表示本地进程标识的 {@link String}。
         * @param toFilterTargets 表示待选目标列表的 {@link List}{@code <}{@link Target}{@code >}。
         * @return 表示满足条件的目标列表的 {@link List}{@code <}{@link Target}{@code >}。
         */
        List<Target> filter(Fitable fitable, String localWorkerId, List<Target> toFilterTargets);

        /**
         * 获取不做任何过滤的过滤器。
         *
         * @return 表示不做过滤的 {@link Filter}。
         */
        static Filter empty() {
            return (fitable, localWorkerId, toFilterTargets) -> toFilterTargets;
        }
    }
}
