/*
 * Declares a single-method hook with no arguments or result, tagged with Genericable under a fixed
 * id.
 */
package com.huawei.fit.hakuna.enhance;

import com.huawei.fitframework.annotation.Genericable;

@FunctionalInterface
@Genericable(OnApplicationStarted.GENERIC_ID)
public interface OnApplicationStarted {
    /**
     * The Genericable annotation above reads this constant, so editing it changes that
     * annotation's id.
     */
    String GENERIC_ID = "e9944b8322f541cdb2dd76c295fe5c0c";

    void process();
}
