package com.huawei.fit.registry.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Service metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class ServiceMeta {

    /**
     * Service-oriented incarnation.
     */
    private Fitable fitable;

    /**
     * Logical service name.
     */
    private String serviceName;

    /**
     * Plugin name.
     */
    private String pluginName;
}
