/*
 * Single-method generic service contract whose implementations return a registry Address, keyed by
 * the identifier below.
 */
package com.huawei.fitLab.core.broker.server;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 获取服务端地址的泛服务接口
 *
 */
@Genericable(GetServerAddress.GENERIC_ID)
@FunctionalInterface
public interface GetServerAddress {
    String GENERIC_ID = "8f69322009a8411ca7df1e3a67a856e5";

    /**
     * Sole abstract method, so implementations may be lambdas.
     */
    Address process();
}
