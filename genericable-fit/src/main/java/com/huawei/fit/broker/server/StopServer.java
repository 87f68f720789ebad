package com.huawei.fit.broker.server;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示对服务端停止的处理函数。
 *
 */
@Genericable(StopServer.GENERIC_ID)
@FunctionalInterface
public interface StopServer {
    /** StopServer 的 Generic Id */
    String GENERIC_ID = "1b9bfc4a2b2141d5b31aa06791d645b4";

    /**
     * 用于处理 Broker 服务端执行停止的操作。
     */
    void process();
}
