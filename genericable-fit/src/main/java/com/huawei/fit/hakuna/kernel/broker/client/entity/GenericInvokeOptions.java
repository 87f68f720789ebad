package com.huawei.fit.hakuna.kernel.broker.client.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 该类为泛调用配置的调用配置类。
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GenericInvokeOptions {
    /**
     * 服务提供者的唯一标识。
     */
    private String workerId;

    /**
     * 服务提供者的别名
     */
    private String alias;

    /**
     * 超时时间
     */
    private Long timeout;
}
