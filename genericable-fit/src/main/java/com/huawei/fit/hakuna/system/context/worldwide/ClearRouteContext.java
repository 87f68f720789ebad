/*
 * Declares a single-method functional interface whose process call returns a Boolean.
 */
package com.huawei.fit.hakuna.system.context.worldwide;

import com.huawei.fitframework.annotation.Genericable;

@Genericable(ClearRouteContext.GENERIC_ID)
@FunctionalInterface
public interface ClearRouteContext {
    /**
     * The Genericable annotation above reads this constant, so both always share one ID.
     */
    String GENERIC_ID = "6d14c94b099b487fb3a88a1725d53eb0";

    Boolean process();
}
