/*
 * Pairs a fitable's metadata with the workers serving it; Lombok generates accessors, equality and
 * a builder that calls the private two-argument constructor.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import lombok.Builder;
import lombok.Data;

import java.util.List;

@Builder
@Data
public class FitableAddress {
    private FitableMeta fitableMeta;

    private List<Worker> workers;

    /**
     * Leaves both fields null until the generated setters fill them.
     */
    public FitableAddress() {
    }

    private FitableAddress(final FitableMeta fitableMeta, final List<Worker> workers) {
        this.fitableMeta = fitableMeta;
        this.workers = workers;
    }
}
