package com.huawei.fitframework.broker.client;

import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.concurrent.TimeUnit;

/**
 * 表示一次服务调用的上下文，包含超时时间和重试次数。
 */
public class InvokeContext {
    /**
     * 表示默认的超时时间，单位为毫秒。
     */
    private static final long DEFAULT_TIMEOUT = 3000L;

    private final long timeout;
    private final TimeUnit timeUnit;
    private final int retry;

    private InvokeContext(long timeout, TimeUnit timeUnit, int retry) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.retry = retry;
    }

    /**
     * 获取超时时间。
     *
     * @return 表示超时时间的 {@code long}，单位由 {@link #timeUnit()} 给出。
     */
    public long timeout() {
        return this.timeout;
    }

    /**
     * 获取超时时间的单位。
     *
     * @return 表示超时时间单位的 {@link TimeUnit}。
     */
    public TimeUnit timeUnit() {
        return this.timeUnit;
    }

    /**
     * 获取调用失败后的重试次数。
     *
     * @return 表示重试次数的 {@code int}。
     */
    public int retry() {
        return this.retry;
    }

    /**
     * 获取默认的调用上下文：超时 3000 毫秒，不重试。
     *
     * @return 表示默认调用上下文的 {@link InvokeContext}。
     */
    public static InvokeContext defaultContext() {
        return builder().build();
    }

    /**
     * 获取调用上下文的构建器。
     *
     * @return 表示调用上下文构建器的 {@link Builder}。
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 表示 {@link InvokeContext} 的构建器。
     */
    public static class Builder {
        private Long timeout;
        private int retry;

        /**
         * 设置超时时间，单位为毫秒。
         *
         * @param timeout 表示超时时间的 {@link Long}，为 {@code null} 时使用默认值。
         * @return 表示当前构建器的 {@link Builder}。
         */
        public Builder timeout(Long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * 设置重试次数。
         *
         * @param retry 表示重试次数的 {@code int}。
         * @return 表示当前构建器的 {@link Builder}。
         */
        public Builder retry(int retry) {
            this.retry = retry;
            return this;
        }

        /**
         * 构建调用上下文。
         *
         * @return 表示调用上下文的 {@link InvokeContext}。
         */
        public InvokeContext build() {
            return new InvokeContext(ObjectUtils.nullIf(this.timeout, DEFAULT_TIMEOUT), TimeUnit.MILLISECONDS,
                    this.retry);
        }
    }
}
