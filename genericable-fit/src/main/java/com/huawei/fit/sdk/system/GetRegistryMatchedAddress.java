package com.huawei.fit.sdk.system;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 获取匹配到的注册中心地址。
 */
@FunctionalInterface
@Genericable("a9e5d506a8b049c7beab14d3a9b40cbf")
public interface GetRegistryMatchedAddress {
    /**
     * 泛服务 ID。
     */
    String GENERIC_ID = "a9e5d506a8b049c7beab14d3a9b40cbf";

    /**
     * 获取匹配到的注册中心地址。
     *
     * @return 表示匹配到的地址的 {@link Address}。
     */
    Address process();
}
