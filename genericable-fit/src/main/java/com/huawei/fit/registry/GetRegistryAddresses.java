/*
 * Declares a one-method service contract, bound to a generic identifier, that returns the registry
 * node addresses.
 */
package com.huawei.fit.registry;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 用于获取注册中心节点列表的服务接口。
 *
 */
@FunctionalInterface
@Genericable("49612be00e38424cac2e8ea812936cb4")
public interface GetRegistryAddresses {
    String GENERIC_ID = "49612be00e38424cac2e8ea812936cb4";

    /**
     * 获取配置的注册中心节点列表的服务方法。
     *
     * @return 项目中配置的注册中心节点列表。
     */
    List<Address> process();
}
