/*
 * Declares a single-method functional contract, marked Genericable, whose one call returns a list
 * of registry Address entries.
 */
package com.huawei.fit.sdk.system;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

@Genericable(GetLocalAddresses.GENERIC_ID)
@FunctionalInterface
public interface GetLocalAddresses {
    /**
     * The Genericable annotation above takes this constant as its identifier.
     */
    String GENERIC_ID = "50b44bc61b674a73882e88fafda7c2f7";

    List<Address> process();
}
