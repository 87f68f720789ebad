package com.huawei.fitframework.broker.client;

/**
 * 为消息发送提供观察者的基本实现
 *
 */
public interface MessageSendingObserver {
    /**
     * 获取泛服务ID
     *
     * @return 返回泛服务ID
     */
    String getGenericId();

    /**
     * 获取服务提供者ID
     *
     * @return 返回服务提供者ID
     */
    String getFitId();

    /**
     * 设置MessageSendingObserver的属性值
     *
     * @param genericId 表示泛服务ID的 {@link String}。
     * @param fitId 表示服务提供者ID的 {@link String}。
     */
    void setContext(String genericId, String fitId);
}
