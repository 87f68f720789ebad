package com.huawei.fitframework.plugin.http.server.tomcat.config;

import org.apache.catalina.connector.Connector;

/**
 * Pairs a WebProtocol with the way to build a Connector for one port.
 */
public interface ConnectorBuilder {
    /**
     * 获取该建造者可建造Connector的协议
     *
     * @return Connector协议类型
     */
    WebProtocol protocol();

    /**
     * 建造端口为{@code port}的Connector
     *
     * @param port 端口号
     * @param provider Connector配置仓库
     * @return 创建好的Connector
     */
    Connector build(int port, WebConfigProvider provider);
}
