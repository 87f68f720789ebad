/*
 * Lombok-generated data holder pairing a fitable with integer format codes, built through the
 * builder or no-arg constructor because the all-args constructor is private.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * A fitable together with the formats it supports.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FitableMeta {
    private Fitable fitable;

    /**
     * Lombok adds no null or duplicate checks here.
     */
    private List<Integer> formats;
}
