package com.huawei.fitframework.launch.exception;

/**
 * Fit 启动时发生的异常。
 */
public class FitFrameworkStartupException extends RuntimeException {
    /**
     * 使用异常提示信息来创建 {@link FitFrameworkStartupException} 的新实例。
     *
     * @param message 表示异常提示信息的 {@link String}。
     */
    public FitFrameworkStartupException(String message) {
        // The exception is unchecked, so it passes through the stream lambdas in FitLauncher;
        // FitLauncher.main catches it and prints only its message.
        super(message);
    }

    /**
     * 使用异常提示信息和异常的根源来创建 {@link FitFrameworkStartupException} 的新实例。
     *
     * @param message 表示异常提示信息的 {@link String}。
     * @param cause 表示异常的根源的 {@link Throwable}。
     */
    public FitFrameworkStartupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 使用异常的根源来创建 {@link FitFrameworkStartupException} 的新实例。
     *
     * @param cause 表示异常的根源的 {@link Throwable}。
     */
    public FitFrameworkStartupException(Throwable cause) {
        super(cause);
    }
}
