/*
 * Pairs one fitable with a list of application instances, as a Lombok data holder with accessors,
 * equality and a builder.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;

import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * 服务实现及其应用实例的实体类
 */
@Builder
@Data
public class FitableInstance {
    private List<ApplicationInstance> applicationInstances;

    private Fitable fitable;

    public FitableInstance() {}

    /**
     * The class-level builder builds instances through this constructor, which takes the fields in
     * declaration order.
     */
    private FitableInstance(List<ApplicationInstance> applicationInstances, Fitable fitable) {
        this.applicationInstances = applicationInstances;
        this.fitable = fitable;
    }
}
