package com.huawei.fitframework.broker.conf;

/**
 * 表示服务的参数的标记器配置。
 *
 */
public interface TaggerConfiguration {
    /**
     * 获取标记器的ID。
     *
     * @return 表示标记器的ID的 {@link String}。
     */
    String id();

    /**
     * 获取标记器的标签。
     *
     * @return 表示标记器的标签的 {@link String}。
     */
    String tag();

    /**
     * 获取标记器的规则。
     *
     * @return 表示标记器的规则的 {@link String}。
     */
    String rule();
}
