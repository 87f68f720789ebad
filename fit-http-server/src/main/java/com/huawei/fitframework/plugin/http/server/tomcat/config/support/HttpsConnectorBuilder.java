/*
 * Builds TLS connectors on the NIO HTTP/1.1 protocol. The base class applies the common options
 * and then calls setConnectorProperties. That method marks the connector secure, loads the SSL
 * config through the provider and copies the keystore and truststore settings onto the protocol
 * handler. Each password passes through a Decrypt found by alias on the broker client; the alias
 * is the configured decrypt type, or "defaultDecrypt" when none is given.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.crypt.Decrypt;
import com.huawei.fitframework.plugin.http.server.tomcat.config.SslConfig;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebProtocol;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11NioProtocol;

/**
 * 为 {@link AbstractConnectorBuilder} 提供的基于 HTTPS 协议的实现。
 */
@Slf4j
public class HttpsConnectorBuilder extends AbstractConnectorBuilder {
    /**
     * createConnector builds with this class name, which is what lets setConnectorProperties cast
     * the protocol handler to Http11NioProtocol.
     */
    private static final String PROTOCOL = "org.apache.coyote.http11.Http11NioProtocol";
    private static final String SCHEMA = "https";
    private static final String DEFAULT_DECRYPT_ALIAS = "defaultDecrypt";

    private final BrokerClient brokerClient;

    public HttpsConnectorBuilder(BrokerClient brokerClient) {
        this.brokerClient = brokerClient;
    }

    @Override
    public WebProtocol protocol() {
        return WebProtocol.HTTPS;
    }

    @Override
    protected Connector createConnector() {
        return new Connector(PROTOCOL);
    }

    @Override
    protected void setConnectorProperties(Connector connector, WebConfigProvider provider) {
        // https 协议下，secure 标志需置为 true
        connector.setSecure(true);
        connector.setScheme(SCHEMA);
        // 初始化时不绑定端口
        connector.setProperty("bindOnInit", "false");
        SslConfig sslConfig = provider.loadSslConfig();
        // A failed SSL load stops connector building here instead of leaving a half-configured TLS
        // connector.
        Validation.notNull(sslConfig, "Ssl config can not be null.");
        this.setProtocol(ObjectUtils.cast(connector.getProtocolHandler()), sslConfig);
    }

    private void setProtocol(Http11NioProtocol protocol, SslConfig sslConfig) {
        protocol.setClientAuth(sslConfig.getClientAuth());
        protocol.setSSLEnabled(true);
        // An unset SSL protocol leaves Tomcat's own choice.
        Optional.ofNullable(sslConfig.getSslProtocol()).ifPresent(protocol::setSSLProtocol);
        this.setKeyStore(protocol, sslConfig);
        this.setTruststore(protocol, sslConfig);
    }

    private void setTruststore(Http11NioProtocol protocol, SslConfig sslConfig) {
        // Truststore settings are optional: each one is copied only when present, and the password
        // is decrypted only if it is set.
        Optional.ofNullable(sslConfig.getTruststoreFile()).ifPresent(protocol::setTruststoreFile);
        Optional.ofNullable(sslConfig.getTruststoreType()).ifPresent(protocol::setTruststoreType);
        Optional.ofNullable(sslConfig.getTruststorePass()).ifPresent(pass -> {
            String decryptKey = sslConfig.getTruststorePassDecryptKey();
            String decryptType = sslConfig.getTruststorePassDecryptType();
            protocol.setTruststorePass(this.decrypt(pass, decryptKey, decryptType));
        });
    }

    private void setKeyStore(Http11NioProtocol protocol, SslConfig sslConfig) {
        // Keystore file, type and password are passed on even when unset; only the key alias is
        // optional.
        protocol.setKeystoreFile(sslConfig.getKeystoreFile());
        protocol.setKeystoreType(sslConfig.getKeystoreType());
        protocol.setKeystorePass(this.decrypt(sslConfig.getKeystorePass(),
                sslConfig.getKeystorePassDecryptKey(),
                sslConfig.getKeystorePassDecryptType()));
        Optional.ofNullable(sslConfig.getKeyAlias()).ifPresent(protocol::setKeyAlias);
    }

    private String decrypt(String pass, String decryptKey, String decryptType) {
        // For example, with no decrypt type the alias is "defaultDecrypt", which resolves to
        // DefaultDecrypt, so the stored password is used as written.
        String decryptAlias = Optional.ofNullable(decryptType).orElse(DEFAULT_DECRYPT_ALIAS);
        Decrypt decrypt = this.brokerClient.getProxyByAlias(Decrypt.class, decryptAlias);
        return decrypt.decrypt(pass, decryptKey);
    }
}
