/*
 * Defines a one-method contract, identified by a fixed generic ID, that takes a group and its
 * configuration paths.
 */
package com.huawei.matata.conf.subscription.client;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

@Genericable("519a0010b6e943ec9848f9b77b27fd1d")
@FunctionalInterface
public interface Append {
    /**
     * Holds the same ID string as the annotation above, exposed as a constant.
     */
    String GENERIC_ID = "519a0010b6e943ec9848f9b77b27fd1d";

    void process(String group, List<String> configPaths);
}
