/*
 * Mutable holder of the values for one generic invocation, filled through the Lombok builder or
 * through setters.
 */
package com.huawei.fit.hakuna.kernel.broker.client.entity;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GenericInvokeContext {
    private String genericableId;
    private String alias;
    private String workerId;
    private List<String> params;
    /**
     * Boxed, so timeout and retry stay null when not set.
     */
    private Long timeout;
    private Long retry;
}
