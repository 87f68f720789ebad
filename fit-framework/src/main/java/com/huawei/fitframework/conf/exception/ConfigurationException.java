package com.huawei.fitframework.conf.exception;

/**
 * 表示配置相关的异常。
 */
public class ConfigurationException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link ConfigurationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和引发异常的原因初始化 {@link ConfigurationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
