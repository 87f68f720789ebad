package com.huawei.fit.hakuna.kernel.registry.listener;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

/**
 * Marks the address status of a worker that serves the given fitable.
 */
@Genericable("134459fe5ade47fe9989866598bd77d2")
@FunctionalInterface
public interface MarkFitableAddressStatus {
    String GENERIC_ID = "134459fe5ade47fe9989866598bd77d2";

    /**
     * isValid is a boxed Boolean, so it may arrive as null.
     */
    void process(Fitable fitable, Worker worker, Boolean isValid);
}
