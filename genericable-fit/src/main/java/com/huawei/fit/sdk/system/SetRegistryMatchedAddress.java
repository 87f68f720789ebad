/*
 * Declares a single-method generic contract, identified by a fixed id, for setting the address
 * matched with the registry.
 */
package com.huawei.fit.sdk.system;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 设置与注册中心匹配的地址的通用接口。
 */
@Genericable("ec06e225a22047a1bb329385d63da086")
@FunctionalInterface
public interface SetRegistryMatchedAddress {
    /**
     * Holds the same id as the annotation value, so code can refer to it directly.
     */
    String GENERIC_ID = "ec06e225a22047a1bb329385d63da086";

    Boolean process(Address address);
}
