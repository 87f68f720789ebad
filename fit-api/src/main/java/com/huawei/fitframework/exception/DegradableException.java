package com.huawei.fitframework.exception;

/**
 * 表示可降级处理的异常。
 */
public class DegradableException extends FitException {
    /**
     * 使用指定的错误信息初始化 {@link DegradableException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public DegradableException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 使用指定的错误信息和导致当前异常的异常初始化 {@link DegradableException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public DegradableException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     * 使用异常代码和指定的错误信息初始化 {@link DegradableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public DegradableException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    /**
     * 使用异常代码、错误信息模板和详细错误信息初始化 {@link DegradableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示含 {@code {0}} 占位符的错误信息模板的 {@link String}。
     * @param detailMessage 表示填入模板的详细错误信息的 {@link String}。
     */
    public DegradableException(int code, String message, String detailMessage) {
        super(code, message, detailMessage);
    }

    /**
     * 使用异常代码、指定的错误信息和导致当前异常的异常初始化 {@link DegradableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public DegradableException(int code, String detailMessage, Throwable cause) {
        super(code, detailMessage, cause);
    }

    /**
     * 使用异常代码、错误信息模板、详细错误信息和导致当前异常的异常初始化 {@link DegradableException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示含 {@code {0}} 占位符的错误信息模板的 {@link String}。
     * @param detailMessage 表示填入模板的详细错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public DegradableException(int code, String message, String detailMessage, Throwable cause) {
        super(code, message, detailMessage, cause);
    }

    /**
     * 使用泛服务标识、泛服务实现标识和指定的错误信息初始化 {@link DegradableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public DegradableException(String genericableId, String fitableId, String detailMessage) {
        super(genericableId, fitableId, detailMessage);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、指定的错误信息和导致当前异常的异常初始化 {@link DegradableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public DegradableException(String genericableId, String fitableId, String detailMessage, Throwable cause) {
        super(genericableId, fitableId, detailMessage, cause);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、异常代码和指定的错误信息初始化 {@link DegradableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public DegradableException(String genericableId, String fitableId, int code, String detailMessage) {
        super(genericableId, fitableId, code, detailMessage);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、异常代码、指定的错误信息和导致当前异常的异常初始化 {@link DegradableException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public DegradableException(String genericableId, String fitableId, int code, String detailMessage, Throwable cause) {
        super(genericableId, fitableId, code, detailMessage, cause);
    }
}
