package com.huawei.fitframework.exception;

import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示 FIT 框架及服务调用中发生的异常的基类。
 */
public class FitException extends RuntimeException {
    private final String genericableId;
    private final String fitableId;
    private final int code;
    private final Map<String, String> properties;

    /**
     * 使用指定的错误信息初始化 {@link FitException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public FitException(String detailMessage) {
        this(null, null, SystemError.USER_ERROR.getCode(), detailMessage, null, null);
    }

    /**
     * 使用指定的错误信息和导致当前异常的异常初始化 {@link FitException} 的新实例。
     *
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public FitException(String detailMessage, Throwable cause) {
        this(null, null, SystemError.USER_ERROR.getCode(), detailMessage, cause, null);
    }

    /**
     * 使用异常代码和指定的错误信息初始化 {@link FitException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public FitException(int code, String detailMessage) {
        this(null, null, code, detailMessage, null, null);
    }

    /**
     * 使用异常代码、错误信息模板和详细错误信息初始化 {@link FitException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示含 {@code {0}} 占位符的错误信息模板的 {@link String}。
     * @param detailMessage 表示填入模板的详细错误信息的 {@link String}。
     */
    public FitException(int code, String message, String detailMessage) {
        this(null, null, code, StringUtils.format(message, detailMessage), null, null);
    }

    /**
     * 使用异常代码、指定的错误信息和导致当前异常的异常初始化 {@link FitException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public FitException(int code, String detailMessage, Throwable cause) {
        this(null, null, code, detailMessage, cause, null);
    }

    /**
     * 使用异常代码、错误信息模板、详细错误信息和导致当前异常的异常初始化 {@link FitException} 的新实例。
     *
     * @param code 表示异常代码的 32 位有符号整数。
     * @param message 表示含 {@code {0}} 占位符的错误信息模板的 {@link String}。
     * @param detailMessage 表示填入模板的详细错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public FitException(int code, String message, String detailMessage, Throwable cause) {
        this(null, null, code, StringUtils.format(message, detailMessage), cause, null);
    }

    /**
     * 使用泛服务标识、泛服务实现标识和指定的错误信息初始化 {@link FitException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public FitException(String genericableId, String fitableId, String detailMessage) {
        this(genericableId, fitableId, SystemError.USER_ERROR.getCode(), detailMessage, null, null);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、指定的错误信息和导致当前异常的异常初始化 {@link FitException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public FitException(String genericableId, String fitableId, String detailMessage, Throwable cause) {
        this(genericableId, fitableId, SystemError.USER_ERROR.getCode(), detailMessage, cause, null);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、异常代码和指定的错误信息初始化 {@link FitException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     */
    public FitException(String genericableId, String fitableId, int code, String detailMessage) {
        this(genericableId, fitableId, code, detailMessage, null, null);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、异常代码、指定的错误信息和导致当前异常的异常初始化 {@link FitException} 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     */
    public FitException(String genericableId, String fitableId, int code, String detailMessage, Throwable cause) {
        this(genericableId, fitableId, code, detailMessage, cause, null);
    }

    /**
     * 使用泛服务标识、泛服务实现标识、异常代码、指定的错误信息、导致当前异常的异常和异常属性初始化 {@link FitException}
     * 的新实例。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param fitableId 表示泛服务实现标识的 {@link String}。
     * @param code 表示异常代码的 32 位有符号整数。
     * @param detailMessage 表示错误信息的 {@link String}。
     * @param cause 表示导致当前异常的异常的 {@link Throwable}。
     * @param properties 表示异常属性的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    public FitException(String genericableId, String fitableId, int code, String detailMessage, Throwable cause,
            Map<String, String> properties) {
        super(detailMessage, cause);
        this.genericableId = genericableId;
        this.fitableId = fitableId;
        this.code = code;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    /**
     * 获取异常代码。
     *
     * @return 表示异常代码的 32 位有符号整数。
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 获取发生异常的泛服务标识。
     *
     * @return 表示泛服务标识的 {@link String}。
     */
    public String getGenericableId() {
        return this.genericableId;
    }

    /**
     * 获取发生异常的泛服务实现标识。
     *
     * @return 表示泛服务实现标识的 {@link String}。
     */
    public String getFitableId() {
        return this.fitableId;
    }

    /**
     * 获取异常的属性，可修改。
     *
     * @return 表示异常属性的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    public Map<String, String> getProperties() {
        return this.properties;
    }
}
