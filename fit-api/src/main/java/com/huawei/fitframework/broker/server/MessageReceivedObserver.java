package com.huawei.fitframework.broker.server;

import java.util.Set;

/**
 * 表示消息接收观察者。
 *
 */
public interface MessageReceivedObserver {
    /**
     * 获得系统范围唯一标识。
     *
     * @return 表示系统范围唯一标识的 {@link String}。
     */
    String getGenericId();

    /**
     * 获得服务的唯一标识。
     *
     * @return 表示服务的唯一标识的 {@link String}。
     */
    String getFitId();

    /**
     * 返回上下文名称。
     *
     * @return 表示上下文名称的 {@link Set}{@code <}{@link String}{@code >}。
     */
    Set<String> getContextNames();

    /**
     * 根据上下文名称返回上下文数据。
     *
     * @param contextName 表示上下文名称的 {@link String}。
     * @return 表示上下文数据的 {@link String}。
     */
    String getContext(String contextName);
}
