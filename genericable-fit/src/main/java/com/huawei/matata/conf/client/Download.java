/*
 * Declares a one-method contract, registered under a fixed generic id, mapping a path to string
 * pairs.
 */
package com.huawei.matata.conf.client;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

@FunctionalInterface
@Genericable(Download.GENERIC_ID)
public interface Download {
    /**
     * The annotation above reads this constant, so editing it changes the registered id.
     */
    String GENERIC_ID = "918fbf55d64b4de8910d08cfcb41d31c";

    Map<String, String> process(String path);
}
