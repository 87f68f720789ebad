package com.huawei.fitframework.http.entity;

import com.huawei.fitframework.exception.FitException;

import java.util.Map;

/**
 * 表示web侧抛出的异常。
 */
public class WebException extends FitException {
    /**
     * Key in the exception properties under which the handler id is stored. Readers must look it
     * up by this exact string.
     */
    public static final String EXCEPTION_HANDLE_ID_KEY = "fitExceptionHandleId";

    /**
     * 创建 {@link WebException} 的新实例。
     *
     * @param genericableId 表示异常对应服务泛型id的 {@link String}。
     * @param fitableId 表示异常对应服务实现id的 {@link String}。
     * @param exceptionHandlerId 表示异常处理器id的 {@link String}。
     * @param code 表示故障码的 {@code int} 值。
     * @param message 表示故障消息的 {@link String}。
     */
    public WebException(String genericableId, String fitableId, String exceptionHandlerId, int code, String message) {
        super(genericableId, fitableId, code, message);
        this.getProperties().put(EXCEPTION_HANDLE_ID_KEY, exceptionHandlerId);
    }

    /**
     * 创建 {@link WebException} 的新实例。
     *
     * @param genericableId 表示异常对应服务泛型id的 {@link String}。
     * @param fitableId 表示异常对应服务实现id的 {@link String}。
     * @param exceptionHandlerId 表示异常处理器id的 {@link String}。
     * @param code 表示故障码的 {@code int} 值。
     * @param message 表示故障消息的 {@link String}。
     * @param properties code对应的message里面的properties的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link String}{@code >}。
     */
    public WebException(String genericableId, String fitableId, String exceptionHandlerId, int code, String message,
            Map<String, String> properties) {
        super(genericableId, fitableId, code, message, null, properties);
        // Written after super(...) so that the handler id replaces any entry under the same key
        // already held in the properties.
        this.getProperties().put(EXCEPTION_HANDLE_ID_KEY, exceptionHandlerId);
    }
}
