package com.huawei.fitframework.plugin.http.server.tomcat.config;

/**
 * web协议
 */
public enum WebProtocol {
    /**
     * HTTP协议
     */
    HTTP,

    /**
     * HTTPS协议
     */
    HTTPS,
}
