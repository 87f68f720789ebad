/*
 * Uses every base-class default and only reports HTTP, so the connector factory selects it for
 * plain HTTP.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.plugin.http.server.tomcat.config.WebProtocol;

/**
 * 为 {@link AbstractConnectorBuilder} 提供的基于 HTTP 协议的实现。
 */
public class HttpConnectorBuilder extends AbstractConnectorBuilder {
    @Override
    public WebProtocol protocol() {
        return WebProtocol.HTTP;
    }
}
