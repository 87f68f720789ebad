/*
 * Holds a port and a protocol code as nullable integers, with Lombok-generated accessors.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor
public class Endpoint {
    private Integer port;
    private Integer protocol;
}
