package com.huawei.fitframework.broker.conf;

/**
 * 表示服务的参数的标记器配置。
 *
 */
public interface ConfigurableTaggerConfiguration extends TaggerConfiguration {
    /**
     * 设置标记器的标签。
     *
     * @param tag 表示待设置的标记的标签的 {@link String}。
     * @return 表示设置后的标记器配置的 {@link ConfigurableTaggerConfiguration}。
     */
    ConfigurableTaggerConfiguration tag(String tag);

    /**
     * 设置标记器的规则。
     *
     * @param rule 表示待设置的标记器的规则的 {@link String}。
     * @return 表示设置后的标记器配置的 {@link ConfigurableTaggerConfiguration}。
     */
    ConfigurableTaggerConfiguration rule(String rule);

    /**
     * 移除当前的标记器配置。
     */
    void remove();
}
