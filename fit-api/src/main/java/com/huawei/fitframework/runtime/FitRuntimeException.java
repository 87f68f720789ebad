package com.huawei.fitframework.runtime;

/**
 * 表示 FIT 框架运行时异常。
 *
 */
public class FitRuntimeException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link FitRuntimeException} 的实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public FitRuntimeException(String message) {
        // Extends RuntimeException directly rather than FitException, so it carries no error code
        // and needs no throws clause.
        super(message);
    }

    /**
     * 使用异常信息和异常初始化 {@link FitRuntimeException} 的实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示异常的 {@link Throwable}。
     */
    public FitRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
