/*
 * Declares a one-method genericable contract that takes a fitable and a list of application
 * instances and returns a list of instances.
 */
package com.huawei.fit.hakuna.kernel.loadbalance;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 参数包含Fitable
 */
@Genericable(FilterV3.GENERIC_ID)
@FunctionalInterface
public interface FilterV3 {
    String GENERIC_ID = "5adf2d6cc7fa4f47ba1dd2576f660730";

    /**
     * As the only abstract method, this is what a lambda implements.
     */
    List<ApplicationInstance> process(Fitable fitable, List<ApplicationInstance> source);
}
