package com.huawei.fitframework.core.common.exception;

/**
 * 表示对象实例化失败的异常。
 */
public class ObjectInstantiationException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link ObjectInstantiationException} 类的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public ObjectInstantiationException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和原因初始化 {@link ObjectInstantiationException} 类的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public ObjectInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
