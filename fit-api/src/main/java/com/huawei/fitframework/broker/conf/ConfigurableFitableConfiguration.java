package com.huawei.fitframework.broker.conf;

import java.util.Collection;

/**
 * 表示可写的服务实现配置。
 *
 */
public interface ConfigurableFitableConfiguration extends FitableConfiguration {
    /**
     * 为服务实现配置设置别名。
     *
     * @param aliases 表示待设置的别名列表的 {@link Collection}{@code <}{@link String}{@code >}。
     * @return 表示更新后的服务实现配置的
     * {@link ConfigurableFitableConfiguration}。
     */
    ConfigurableFitableConfiguration aliases(Collection<String> aliases);

    /**
     * 为服务实现配置设置标签。
     * <p>若指定的标签列表中包含，则服务实现配置中也会包含。</p>
     *
     * @param tags 表示待设置的标签列表的 {@link Collection}{@code <}{@link String}{@code >}。
     * @return 表示更新后的服务实现配置的 {@link ConfigurableFitableConfiguration}。
     */
    ConfigurableFitableConfiguration tags(Collection<String> tags);

    /**
     * 为服务实现配置设置降级服务实现。
     *
     * @param fitableId 表示待设置的降级服务实现的 {@link String}。
     * @return 表示更新后服务实现配置的
     * {@link ConfigurableFitableConfiguration}。
     */
    ConfigurableFitableConfiguration degradationFitable(String fitableId);

    /**
     * 移除当前配置。
     */
    void remove();
}
