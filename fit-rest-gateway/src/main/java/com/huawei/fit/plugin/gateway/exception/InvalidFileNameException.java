/*
 * Fixes the status code at 415, so callers supply only the message, and getHttpCode returns 415.
 */
package com.huawei.fit.plugin.gateway.exception;

/**
 * 表示文件名非法的异常。
 *
 */
public class InvalidFileNameException extends HttpServerException {
    private static final int HTTP_CODE = 415;

    public InvalidFileNameException(String messageFormat) {
        super(HTTP_CODE, messageFormat);
    }
}
