package com.huawei.fitframework.log.exception;

/**
 * 表示日志配置失败的异常。
 */
public class LogConfigurationException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link LogConfigurationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public LogConfigurationException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和引发异常的原因初始化 {@link LogConfigurationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public LogConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
