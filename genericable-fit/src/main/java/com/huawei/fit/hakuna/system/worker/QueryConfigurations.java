/*
 * Declares a single-method genericable contract that takes a worker id and a filter and returns a
 * GenericableConfig.
 */
package com.huawei.fit.hakuna.system.worker;

import com.huawei.fit.hakuna.system.worker.entity.GenericableConfig;
import com.huawei.fit.hakuna.system.worker.entity.QueryConfigurationsFilter;
import com.huawei.fitframework.annotation.Genericable;

@Genericable(QueryConfigurations.GENERIC_ID)
@FunctionalInterface
public interface QueryConfigurations {
    String GENERIC_ID = "f16d50bf882f4b808314d1d5c6b5fd10";

    GenericableConfig process(String workerId, QueryConfigurationsFilter filter);
}
