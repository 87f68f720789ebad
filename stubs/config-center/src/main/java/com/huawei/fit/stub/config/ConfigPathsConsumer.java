/*
 * 替代说明：本文件替代外部消息队列客户端中订阅配置变化的消费者（服务实现 109a2bcd568e4b2e9eba65a73a4fe69d），
 * 该客户端不在本工程中；这里把收到的配置路径交给本进程的配置中心监听器。
 */

package com.huawei.fit.stub.config;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.configcenter.ConfigCenterListener;

/**
 * 表示配置路径变化消息的消费者。
 */
@FitableSuite
public class ConfigPathsConsumer {
    private final ConfigCenterListener listener;

    /**
     * 使用配置中心监听器初始化 {@link ConfigPathsConsumer}。
     *
     * @param listener 表示配置中心监听器的 {@link ConfigCenterListener}。
     */
    public ConfigPathsConsumer(ConfigCenterListener listener) {
        this.listener = listener;
    }

    /**
     * 把订阅分组中变化的配置路径交给配置中心监听器。
     *
     * @param group 表示订阅分组的 {@link String}。
     * @param configPaths 表示以换行分隔的配置路径的 {@code byte[]}。
     */
    @Fitable(generic = Consume.class, id = "109a2bcd568e4b2e9eba65a73a4fe69d")
    public void consume(String group, byte[] configPaths) {
        this.listener.onConfigPathsChanged(group, configPaths);
    }
}
