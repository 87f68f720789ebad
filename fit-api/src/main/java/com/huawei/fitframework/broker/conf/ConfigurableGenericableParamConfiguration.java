package com.huawei.fitframework.broker.conf;

/**
 * 表示服务的参数配置。
 *
 */
public interface ConfigurableGenericableParamConfiguration extends GenericableParamConfiguration {
    /**
     * 设置参数索引。
     *
     * @param index 表示待设置的参数索引的 {@code int}。
     * @return 表示设置后的服务参数配置的
     * {@link ConfigurableGenericableParamConfiguration}。
     */
    ConfigurableGenericableParamConfiguration index(int index);

    /**
     * 设置参数的数据类型的描述。
     *
     * @param type 表示待设置的参数的数据类型描述的 {@link String}。
     * @return 表示设置后的服务参数配置的
     * {@link ConfigurableGenericableParamConfiguration}。
     */
    ConfigurableGenericableParamConfiguration type(String type);

    /**
     * 获取指定名称的标记器配置。若标记器配置不存在，则创建之。
     *
     * @param name 表示待获取的标记器名称的 {@link String}。
     * @return 表示获取到的标记器配置的 {@link ConfigurableTaggerConfiguration}。
     */
    ConfigurableTaggerConfiguration getOrCreateTagger(String name);

    /**
     * 移除指定名称的标记器配置。
     *
     * @param name 表示待移除的标记器名称的 {@link String}。
     */
    void removeTagger(String name);

    /**
     * 移除当前服务的参数配置。
     */
    void remove();
}
