package com.huawei.fit.broker.server;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 启动服务实例
 *
 */
@FunctionalInterface
@Genericable(StartServer.GENERIC_ID)
public interface StartServer {
    /** 服务唯一标识 */
    String GENERIC_ID = "9289a2a4322d47d38f33fc32c47f04d2";

    /**
     * 启动服务
     *
     * @return {@link Address} 服务地址
     */
    Address process();
}
