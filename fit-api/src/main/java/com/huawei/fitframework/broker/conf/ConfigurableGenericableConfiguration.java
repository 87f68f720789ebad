package com.huawei.fitframework.broker.conf;

import java.util.Collection;

/**
 * 表示可写的服务配置。
 *
 */
public interface ConfigurableGenericableConfiguration extends GenericableConfiguration {
    /**
     * 为服务配置设置使用的名称。
     *
     * @param name 表示待设置的使用名称的 {@link String}。
     * @return 表示设置后的服务配置的 {@link ConfigurableGenericableConfiguration}。
     */
    ConfigurableGenericableConfiguration name(String name);

    /**
     * 为服务配置设置服务类型。
     *
     * @param type 表示待设置的服务类型的 {@link GenericableType}。
     * @return 表示设置后的服务配置的 {@link ConfigurableGenericableConfiguration}。
     */
    ConfigurableGenericableConfiguration type(GenericableType type);

    /**
     * 为服务设置标签。
     *
     * @param tags 表示待设置的标签列表的 {@link Collection}{@code <}{@link String}{@code >}。
     * @return 表示设置后的服务配置的 {@link ConfigurableGenericableConfiguration}。
     */
    ConfigurableGenericableConfiguration tags(Collection<String> tags);

    /**
     * 获取指定名称的参数配置。若该参数配置不存在，则创建之。
     *
     * @param name 表示待获取的参数配置名称的 {@link String}。
     * @return 表示获取到的参数配置的 {@link ConfigurableGenericableParamConfiguration}。
     */
    ConfigurableGenericableParamConfiguration getOrCreateParam(String name);

    /**
     * 获取指定名称的服务实现配置。若该服务实现配置不存在，则创建之。
     *
     * @param fitableId 表示待获取的服务实现配置名称的 {@link String}。
     * @return 表示获取到的服务实现配置的 {@link ConfigurableFitableConfiguration}。
     */
    ConfigurableFitableConfiguration getOrCreateFitable(String fitableId);

    /**
     * 为服务配置设置安全认证配置。
     *
     * @return 表示设置后的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     */
    @Override
    ConfigurableTrustConfiguration trust();

    /**
     * 为服务配置设置路由配置。
     *
     * @return 表示设置后的路由配置的 {@link ConfigurableRouteConfiguration}。
     */
    @Override
    ConfigurableRouteConfiguration route();

    /**
     * 移除指定名称的参数配置。
     *
     * @param name 表示待移除的参数配置名称的 {@link String}。
     */
    void removeParam(String name);

    /**
     * 移除指定名称的服务实现配置。
     *
     * @param fitableId 表示待移除的服务实现配置名称的 {@link String}。
     */
    void removeFitable(String fitableId);

    /**
     * 清空当前服务配置的所有服务实现配置。
     */
    void clearFitables();

    /**
     * 清空当前服务配置的所有标签。
     */
    void clearTags();

    /**
     * 清空当前服务配置的所有参数配置。
     */
    void clearParams();

    /**
     * 移除当前服务配置。
     */
    void remove();
}
