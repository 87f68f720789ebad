/*
 * Declares a one-method contract, tied to a generic identifier, that maps fitables plus a token
 * and schema to fitable instances.
 */
package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

@Genericable(SubscribeFitables.GENERIC_ID)
@FunctionalInterface
public interface SubscribeFitables {
    String GENERIC_ID = "c9aa580f3fa845c99c2c6145a0499e45";

    List<FitableInstance> process(List<Fitable> fitables, String token, String schema);
}
