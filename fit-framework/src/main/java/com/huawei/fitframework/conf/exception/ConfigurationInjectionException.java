/*
 * Exception raised when a configured value cannot be injected, for example a @Value template with
 * more than one variable.
 */
package com.huawei.fitframework.conf.exception;

/**
 * 表示注入配置异常。
 */
public class ConfigurationInjectionException extends ConfigurationException {
    public ConfigurationInjectionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ConfigurationInjectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
