package com.huawei.fit.plugin.gateway.config.entity;

import com.huawei.fitframework.core.common.util.Validation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

/**
 * 表示负载均衡的配置。
 *
 */
public class LoadBalanceConfig {
    /**
     * Keyed by genericable id, with one entry per id, created on first request.
     */
    @Getter
    private final Map<String, LoadBalanceGenericableConfig> genericables = new HashMap<>();

    /**
     * 获取或创建 {@link LoadBalanceGenericableConfig}。
     *
     * @param genericableId 表示服务的唯一标识的 {@link String}。
     * @return 表示获取或创建的 {@link LoadBalanceGenericableConfig}。
     */
    public LoadBalanceGenericableConfig getOrCreateGenericable(String genericableId) {
        Validation.notBlank(genericableId, "The genericableId cannot be blank");
        // Repeated calls with the same id return the same instance, so values set on it persist.
        return this.genericables.computeIfAbsent(genericableId, LoadBalanceGenericableConfig::new);
    }

    /**
     * 获取负载均衡方式。
     *
     * @param genericableId 表示服务的唯一标识的 {@link String}。
     * @return 负载均衡的方式的 {@link Optional}。
     */
    public Optional<String> getLoadBalance(String genericableId) {
        Validation.notBlank(genericableId, "The genericableId cannot be blank");
        // Empty when the id is unknown or its load balance was never set.
        return Optional.ofNullable(this.genericables.get(genericableId))
                .map(LoadBalanceGenericableConfig::getLoadBalance);
    }
}
