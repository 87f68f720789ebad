/*
 * Pairs a FitException message with an HTTP status code that is fixed at construction and read
 * through the Lombok-generated getHttpCode getter.
 */
package com.huawei.fit.plugin.gateway.exception;

import com.huawei.fitframework.exception.FitException;

import lombok.Getter;

/**
 * Http Server异常的基类。异常中绑定http的状态码。
 *
 */
@Getter
public class HttpServerException extends FitException {

    private final int httpCode;

    public HttpServerException(int httpCode, String messageFormat) {
        super(messageFormat);
        this.httpCode = httpCode;
    }
}
