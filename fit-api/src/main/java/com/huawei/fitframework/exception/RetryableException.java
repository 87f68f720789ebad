package com.huawei.fitframework.exception;

/**
 * 表示可重试异常的异常类。
 *
 */
public class RetryableException extends DegradableException {
    /**
     * 使用指定的错误信息初始化 {@link RetryableException} 的新实例。
     *
     * @param detailMessage 表示指定的错误信息的 {@link String}。
     */
    public RetryableException(String detailMessage) {
        // No code is given here, so the exception carries whatever code DegradableException
        // assigns for a message-only call.
        super(detailMessage);
    }

    /**
     * 使用指定的错误信息和导致当前异常的异常初始化 {@link RetryableException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public RetryableException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     * 使用异常代码和指定的错误信息初始化 {@link RetryableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public RetryableException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    /**
     * 使用异常代码、错误信息和指定的详细错误信息初始化 {@link RetryableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示错误信息的 {@link String}。
     * @param detailMessage 表示详细错误信息的 {@link String}。
     */
    public RetryableException(int code, String message, String detailMessage) {
        // This overload and the one taking genericable id, fitable id and detail differ only in
        // the first argument type; an int first argument selects this one.
        super(code, message, detailMessage);
    }

    /**
     * 使用异常代码、指定的错误信息和导致当前异常的异常初始化 {@link RetryableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public RetryableException(int code, String detailMessage, Throwable cause) {
        super(code, detailMessage, cause);
    }

    /**
     * 使用指定的异常代码、错误信息、详细错误信息和导致当前异常的异常初始化 {@link RetryableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示错误信息的 {@link String}。
     * @param detailMessage 表示详细错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public RetryableException(int code, String message, String detailMessage, Throwable cause) {
        super(code, message, detailMessage, cause);
    }

    /**
     * 使用泛服务标识、泛服务实现标识的实例和指定的错误信息初始化 {@link RetryableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public RetryableException(String genericableId, String fitableId, String detailMessage) {
        // Three String arguments select this overload and are read as genericable id, fitable id
        // and detail message, so a message-only call must use the single-argument constructor.
        super(genericableId, fitableId, detailMessage);
    }

    /**
     * 使用泛服务标识、泛服务实现标识的实例、指定的错误信息和导致当前异常的异常初始化 {@link RetryableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public RetryableException(String genericableId, String fitableId, String detailMessage, Throwable cause) {
        super(genericableId, fitableId, detailMessage, cause);
    }

    /**
     * 使用泛服务标识、泛服务实现标识的实例、异常代码和错误信息初始化 {@link RetryableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public RetryableException(String genericableId, String fitableId, int code, String detailMessage) {
        // Unlike the code-first overloads, the code here comes after the two identifiers. Every
        // constructor passes its arguments to DegradableException in the same order it receives
        // them.
        super(genericableId, fitableId, code, detailMessage);
    }

    /**
     * 使用泛服务标识、泛服务实现标识的实例、异常代码、指定的错误信息和导致当前异常的异常初始化 {@link RetryableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public RetryableException(String genericableId, String fitableId, int code, String detailMessage, Throwable cause) {
        super(genericableId, fitableId, code, detailMessage, cause);
    }
}
