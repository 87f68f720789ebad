package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.SystemDirectories;

/**
 * 表示基于框架的注册中心配置。
 */
public class FrameworkBrokerConfigurationConfigurator extends ClassicBrokerConfigurationConfigurator {
    /**
     * 使用框架的系统根目录初始化 {@link FrameworkBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param framework 表示框架的系统目录的 {@link SystemDirectories.Framework}。
     * @throws IllegalArgumentException 当 {@code framework} 为 {@code null} 时。
     */
    public FrameworkBrokerConfigurationConfigurator(SystemDirectories.Framework framework) {
        // The null check runs inside the super call because nothing may come before super().
        // Arguments are evaluated left to right, so framework.conf() is reached only after the
        // check passed.
        super(Validation.notNull(framework, "The framework directory cannot be null.").platform().lib(),
                framework.conf());
    }
}
