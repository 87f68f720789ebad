package com.huawei.fitframework.serialization;

/**
 * 表示序列化或反序列化失败的异常。
 */
public class SerializationException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link SerializationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public SerializationException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和引发异常的原因初始化 {@link SerializationException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
