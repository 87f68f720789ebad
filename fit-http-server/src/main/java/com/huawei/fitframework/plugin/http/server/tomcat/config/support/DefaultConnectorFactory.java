/*
 * Picks a connector builder that matches the configured protocol and builds one Tomcat connector
 * per configured server port. The builder list is fixed at construction with one HTTP and one
 * HTTPS builder. createConnectors compares the provider's protocol with each builder's protocol()
 * and passes every non-null port, together with the same provider, to the chosen builder.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorBuilder;
import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorFactory;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.catalina.connector.Connector;

/**
 * 为 {@link ConnectorFactory} 提供的默认实现。
 */
@Fitable
public class DefaultConnectorFactory implements ConnectorFactory {
    /**
     * Searched in insertion order with findFirst, so a second builder for an already listed
     * protocol would never be chosen.
     */
    private final List<ConnectorBuilder> builders;

    public DefaultConnectorFactory(BrokerClient brokerClient) {
        this.builders = new ArrayList<>();
        this.builders.add(new HttpConnectorBuilder());
        // The HTTPS builder needs the broker client to look up the Decrypt used for keystore and
        // truststore passwords.
        this.builders.add(new HttpsConnectorBuilder(brokerClient));
    }

    @Override
    public List<Connector> createConnectors(WebConfigProvider provider) {
        WebProtocol protocol = provider.getProtocol();
        // A protocol with no matching builder, a null one included, throws IllegalStateException
        // before any connector is built.
        ConnectorBuilder connectorBuilder = this.builders.stream()
                .filter(builder -> builder.protocol() == protocol)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(StringUtils.format("Unsupported protocol. [protocol={0}]",
                        protocol)));
        // Ports {8080, 8443} give two connectors that differ only in port; null entries are
        // skipped.
        return provider.getServerPorts().stream()
                .filter(Objects::nonNull)
                .map(port -> connectorBuilder.build(port, provider))
                .collect(Collectors.toList());
    }
}
