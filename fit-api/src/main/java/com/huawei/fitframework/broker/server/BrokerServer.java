package com.huawei.fitframework.broker.server;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示 Broker 服务。
 *
 */
@Genericable
public interface BrokerServer {
    /**
     * 启动服务器。
     */
    void startServers();
}
