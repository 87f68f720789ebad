package com.huawei.fitframework.broker.conf;

/**
 * 表示可写的安全认证配置。
 *
 */
public interface ConfigurableTrustConfiguration extends TrustConfiguration {
    /**
     * 为服务配置设置前验证方式。
     *
     * @param validate 表示待设置的前验证方式的 {@link String}。
     * @return 表示设置后的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     */
    ConfigurableTrustConfiguration validate(String validate);

    /**
     * 为服务配置设置前置操作。
     *
     * @param before 表示待设置的前置操作名称的 {@link String}。
     * @return 表示设置后的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     */
    ConfigurableTrustConfiguration before(String before);

    /**
     * 为服务配置设置后置操作。
     *
     * @param after 表示待设置的后置操作名称的 {@link String}。
     * @return 表示设置后的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     */
    ConfigurableTrustConfiguration after(String after);

    /**
     * 为服务配置设置错误处理方式。
     *
     * @param error 表示待设置的错误处理方式的 {@link String}。
     * @return 表示设置后的安全认证配置的 {@link ConfigurableTrustConfiguration}。
     */
    ConfigurableTrustConfiguration error(String error);
}
