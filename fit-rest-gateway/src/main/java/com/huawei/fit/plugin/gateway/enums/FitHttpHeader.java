/*
 * Each constant holds the literal name of a custom HTTP request header, fixed at construction and
 * read back through getCode.
 */
package com.huawei.fit.plugin.gateway.enums;

/**
 * 用于存放用户自定义的请求头.
 *
 */
public enum FitHttpHeader {
    ALIAS("FIT-ALIAS"),
    ENVIRONMENT("FIT-ENVIRONMENT"),
    EXECUTION_TIMEOUT("FIT-EXECUTION-TIMEOUT"),
    WORKER_ID("FIT-WORKER-ID"),
    RETRY("FIT-RETRY");

    private final String code;

    FitHttpHeader(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
