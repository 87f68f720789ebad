/*
 * Defines a one-method interface, bound through its annotation to the identifier below, that takes
 * a GlobalContext and returns a Boolean.
 */
package com.huawei.fit.sdk.context;

import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fitframework.annotation.Genericable;

@Genericable(RestoreGlobalContext.GENERIC_ID)
@FunctionalInterface
public interface RestoreGlobalContext {
    /**
     * The annotation above reads this constant, so editing it changes the interface's registered
     * identifier.
     */
    String GENERIC_ID = "327426d21bda4fe58bc6dc7ef726ffa2";

    Boolean process(final GlobalContext context);
}
