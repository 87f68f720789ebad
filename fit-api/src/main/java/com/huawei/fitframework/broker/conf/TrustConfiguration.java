package com.huawei.fitframework.broker.conf;

/**
 * 表示服务中安全认证的配置。
 *
 */
public interface TrustConfiguration {
    /**
     * 获取前验证方式。
     *
     * @return 表示前验证方式的 {@link String}。
     */
    String validate();

    /**
     * 获取前置操作。
     *
     * @return 表示前置操作名称的 {@link String}。
     */
    String before();

    /**
     * 获取后置操作。
     *
     * @return 表示后置操作名称的 {@link String}。
     */
    String after();

    /**
     * 获取错误处理方式。
     *
     * @return 表示错误处理方式的 {@link String}。
     */
    String error();
}
