package com.huawei.fit.plugin.gateway.config.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 表示一个 LoadBalance service 的配置项。
 *
 */
public class LoadBalanceGenericableConfig {
    @Getter
    private final String genericableId;

    /**
     * Null until set; LoadBalanceConfig reports a null value as an empty Optional.
     */
    @Getter
    @Setter
    private String loadBalance;

    /**
     * 使用 Genericable 的 id 来初始化。
     *
     * @param genericableId 表示 Genericable 的 id 值的 {@link String}。
     */
    public LoadBalanceGenericableConfig(String genericableId) {
        this.genericableId = genericableId;
    }
}
