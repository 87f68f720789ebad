package com.huawei.fit.sdk.system;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 为提供向注册中心设置本实例地址功能。
 */
@Genericable(SetLocalAddresses.GENERIC_ID)
@FunctionalInterface
public interface SetLocalAddresses {
    /**
     * 本功能的全局唯一标识。
     */
    String GENERIC_ID = "aad2ec78078047d6992fa68f9d91844d";

    /**
     * 向注册中心设置本实例地址。
     *
     * @param addresses 表示本实例的地址的 {@link List}{@code <}{@link Address}{@code >}。
     * @return 表示设置本实例地址是否成功的 {@link Boolean}。
     */
    Boolean process(List<Address> addresses);
}
