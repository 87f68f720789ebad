/*
 * Declares a one-method contract, registered under a generic identifier, that takes a string key
 * and value and returns a Boolean.
 */
package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

@FunctionalInterface
@Genericable(PutLocalContext.GENERIC_ID)
public interface PutLocalContext {
    String GENERIC_ID = "6ee62de3f2774a1db5cc31e69b75cc6e";

    Boolean process(String key, String value);
}
