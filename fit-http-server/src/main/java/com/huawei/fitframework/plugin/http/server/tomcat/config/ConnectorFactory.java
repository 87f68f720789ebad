/*
 * Builds Tomcat connectors from a WebConfigProvider's settings. HttpServer hands it to the SSL
 * config monitor.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

import org.apache.catalina.connector.Connector;

@Genericable
public interface ConnectorFactory {
    List<Connector> createConnectors(WebConfigProvider provider);
}
