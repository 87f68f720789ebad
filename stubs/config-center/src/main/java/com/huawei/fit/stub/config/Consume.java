/*
 * 替代说明：本文件替代外部消息队列客户端的消费者泛服务，该服务不在本工程中；配置中心经它把变化的配置路径
 * 通知订阅者，DefaultConfigCenterClient 订阅时给出的消费者服务实现标识即此泛服务的服务实现。
 */

package com.huawei.fit.stub.config;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示消费订阅分组消息的泛服务。
 */
@Genericable(Consume.GENERIC_ID)
@FunctionalInterface
public interface Consume {
    /** 泛服务的唯一标识。 */
    String GENERIC_ID = "365fbee9b97f49b6b46b062823f2abe7";

    /**
     * 消费订阅分组的消息。
     *
     * @param group 表示订阅分组的 {@link String}。
     * @param message 表示消息内容的 {@code byte[]}。
     */
    void process(String group, byte[] message);
}
