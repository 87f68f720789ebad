/*
 * Fixes the status code at 500, so callers supply only the message, and getHttpCode returns 500.
 */
package com.huawei.fit.plugin.gateway.exception;

/**
 * 表示服务注册配置的pathPattern无效的异常。
 *
 */
public class InvalidPathPatternException extends HttpServerException {
    private static final int HTTP_CODE = 500;

    public InvalidPathPatternException(String messageFormat) {
        super(HTTP_CODE, messageFormat);
    }
}
