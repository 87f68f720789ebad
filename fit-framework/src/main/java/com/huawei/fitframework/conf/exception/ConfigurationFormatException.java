/*
 * Exception for configuration content whose format cannot be accepted; it carries only a message.
 */
package com.huawei.fitframework.conf.exception;

/**
 * 表示配置格式相关异常。
 */
public class ConfigurationFormatException extends ConfigurationException {
    public ConfigurationFormatException(String message) {
        super(message);
    }
}
