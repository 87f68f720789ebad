/*
 * Mutable data holder for an application's name and name-version, with Lombok-generated accessors,
 * equality, builder and no-argument constructor.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
@NoArgsConstructor
public class Application {
    private String name;
    private String nameVersion;
}
