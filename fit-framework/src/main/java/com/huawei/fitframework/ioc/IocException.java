package com.huawei.fitframework.ioc;

/**
 * 表示容器中发生的异常的基类。
 */
public class IocException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link IocException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public IocException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和引发异常的原因初始化 {@link IocException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public IocException(String message, Throwable cause) {
        super(message, cause);
    }
}
