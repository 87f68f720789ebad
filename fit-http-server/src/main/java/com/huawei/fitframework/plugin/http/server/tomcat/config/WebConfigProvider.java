package com.huawei.fitframework.plugin.http.server.tomcat.config;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Set;

/**
 * Web服务器配置参数的提供者
 */
@Genericable
public interface WebConfigProvider {
    /**
     * 获取服务器IP
     *
     * @return 服务器IP
     */
    String getServerHost();

    /**
     * 获取服务器端口号
     *
     * @return 服务器端口号
     */
    Set<Integer> getServerPorts();

    /**
     * Web协议
     *
     * @return Web协议
     */
    WebProtocol getProtocol();

    /**
     * 最大的请求长度
     */
    int getAllowedMaxPostSize();

    /**
     * 加载ssl配置
     *
     * @return ssl配置
     */
    SslConfig loadSslConfig();

    /**
     * 获取证书属性的文件路径
     *
     * @return 证书路径
     */
    String getSslConfigFile();

    /**
     * 是否开启https
     *
     * @return 证书开启标志
     */
    boolean sslEnable();

    /**
     * 服务器最大连接数量
     */
    Integer getMaxConnections();

    /**
     * 服务器可使用的最大线程数
     */
    Integer getMaxThreads();

    /**
     * 等待处理的最大连接数。当所有可能的请求处理线程都在使用时，传入的连接会被队列，最大队列的大小由此指定 当队列满时，连接会被拒绝
     */
    Integer getAcceptCount();

    /**
     * 获取服务器地址
     *
     * @return 服务器IP
     */
    String getServerAddress();
}
