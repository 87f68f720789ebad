/*
 * Reports a failure while opening, registering or closing the HTTPS configuration file monitor,
 * optionally keeping the underlying cause.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.exception;

import com.huawei.fitframework.exception.FitException;

/**
 * https配置监控异常。
 */
public class HttpsConfigMonitorException extends FitException {
    public HttpsConfigMonitorException(String message) {
        super(message);
    }

    public HttpsConfigMonitorException(String message, Throwable cause) {
        super(message, cause);
    }
}
