package com.huawei.fitframework.broker.conf;

/**
 * 表示可写的 Broker 配置。
 *
 */
public interface ConfigurableBrokerConfiguration extends BrokerConfiguration{
    /**
     * 获取指定服务 ID 的服务配置。若指定服务 ID 的配置不存在，则创建之。
     *
     * @param genericableId 表示服务 ID 的 {@link String}。
     * @return 表示获取到的服务配置的 {@link ConfigurableGenericableConfiguration}。
     */
    ConfigurableGenericableConfiguration getOrCreateGenericable(String genericableId);

    /**
     * 移除指定的服务 ID 对应的服务配置。
     *
     * @param genericableId 表示服务 ID 的 {@link String}。
     */
    void removeGenericable(String genericableId);
}
