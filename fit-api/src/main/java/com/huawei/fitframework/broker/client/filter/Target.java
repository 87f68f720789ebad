/*
 * Immutable description of a remote worker process that Invoker.Filter implementations choose
 * from, created through the builder. Equality covers every field, so two targets with the same
 * workerId but different hosts are unequal.
 */
package com.huawei.fitframework.broker.client.filter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 表示远程调用的目标进程。
 */
@Getter
@Builder
@EqualsAndHashCode
@ToString
public class Target {
    private final String workerId;
    private final String host;
    private final String environment;
    private final List<Integer> formats;
    private final List<Endpoint> endpoints;
    private final String applicationName;

    /**
     * 表示目标进程的端点，由协议和端口组成。
     */
    @Getter
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class Endpoint {
        /**
         * Both values are boxed and compared with equals.
         */
        private final Integer protocol;
        private final Integer port;
    }
}
