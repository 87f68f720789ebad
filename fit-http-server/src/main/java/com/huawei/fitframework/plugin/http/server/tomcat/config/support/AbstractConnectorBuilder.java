package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorBuilder;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.AbstractProtocol;

/**
 * 为 {@link ConnectorBuilder} 提供的默认实现。
 */
public abstract class AbstractConnectorBuilder implements ConnectorBuilder {
    /**
     * 构造可供 Tomcat 使用的 {@link Connector}。
     *
     * @param port 表示构造的 {@link Connector} 监听请求的端口的 {@code int}。
     * @param provider 表示 Web 容器配置提供方的 {@link WebConfigProvider}。
     * @return 表示构造的 {@link Connector} 对象的 {@link Connector}。
     */
    @Override
    public Connector build(int port, WebConfigProvider provider) {
        // The subclass chooses the protocol handler here, before any shared setting is applied to
        // the connector.
        Connector connector = this.createConnector();
        connector.setPort(port);
        connector.setMaxPostSize(provider.getAllowedMaxPostSize());
        this.setConnectorServerAddress(provider, connector);
        // With "decode", Tomcat turns an encoded slash (%2F) in the path into a plain '/' instead
        // of rejecting the request.
        connector.setEncodedSolidusHandling("decode");
        // 允许在 URL 查询串中出现这些特殊字符
        connector.setProperty("relaxedQueryChars", "[]{}");
        // the maximum length of the queue for a backlog of connection requests if unable to handle them at present.
        Optional.ofNullable(provider.getAcceptCount())
                .ifPresent(acceptCount -> connector.setProperty("acceptCount", String.valueOf(acceptCount)));
        // the maximum number of connections accepted by tomcat. After reaching this limit,
        // connections will still be accepted by tomcat, but will queue up to the acceptCount length, and will not be processed.
        Optional.ofNullable(provider.getMaxConnections())
                .ifPresent(maxConnections -> connector.setProperty("maxConnections", String.valueOf(maxConnections)));
        // the maximum number of threads accepted by tomcat.
        Optional.ofNullable(provider.getMaxThreads())
                .ifPresent(maxThreads -> connector.setProperty("maxThreads", String.valueOf(maxThreads)));
        // This subclass hook runs after the shared settings, so a subclass can override any of
        // them.
        this.setConnectorProperties(connector, provider);
        return connector;
    }

    /**
     * Binds the listener to one address only when a non-blank address is configured. Otherwise
     * Tomcat keeps its default binding. A name that cannot be resolved fails the whole build
     * rather than listening on some other address.
     */
    private void setConnectorServerAddress(WebConfigProvider provider, Connector connector) {
        if (canSetAddress(provider, connector)) {
            try {
                AbstractProtocol<?> protocol = ObjectUtils.cast(connector.getProtocolHandler());
                protocol.setAddress(InetAddress.getByName(provider.getServerAddress()));
            } catch (UnknownHostException e) {
                throw new IllegalStateException("Failed to build connector: the server address is incorrect.");
            }
        }
    }

    /**
     * The address setter is defined on AbstractProtocol, so connectors with any other handler type
     * are skipped.
     */
    private boolean canSetAddress(WebConfigProvider provider, Connector connector) {
        return connector.getProtocolHandler() instanceof AbstractProtocol
                && connector.getProtocolHandler() != null
                && StringUtils.isNotBlank(provider.getServerAddress());
    }

    /**
     * 创建 {@link Connector} 对象。
     *
     * @return 表示新建的 {@link Connector} 对象的 {@link Connector}。
     */
    protected Connector createConnector() {
        // A no-argument Connector uses Tomcat's default HTTP/1.1 protocol handler.
        return new Connector();
    }

    /**
     * 设置 {@link Connector} 的参数。
     *
     * @param connector 表示待设置参数的 {@link Connector}。
     * @param provider 表示 Web 容器配置提供方的 {@link WebConfigProvider}。
     */
    protected void setConnectorProperties(Connector connector, WebConfigProvider provider) {}
}
