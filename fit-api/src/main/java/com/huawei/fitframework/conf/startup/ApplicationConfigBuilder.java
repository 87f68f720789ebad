package com.huawei.fitframework.conf.startup;

/**
 * 表示应用配置的建造者。
 *
 */
public interface ApplicationConfigBuilder {
    /**
     * 填入应用的名称。
     *
     * @param name 表示名称的 {@link String}。
     * @return 表示应用配置建造者的 {@link ApplicationConfigBuilder}。
     */
    ApplicationConfigBuilder name(String name);

    /**
     * 基于已配置的属性构造出应用的配置项。
     *
     * @return 表示已构造的应用配置项的 {@link StartupConfig.Application}。
     */
    StartupConfig.Application build();
}
