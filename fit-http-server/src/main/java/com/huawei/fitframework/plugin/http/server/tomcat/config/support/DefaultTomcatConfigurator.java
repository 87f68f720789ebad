/*
 * Prepares an embedded Tomcat in one pass. config sets the host name and a base directory taken
 * from the root of the fit-http-server plugin, and adds the connectors built by the connector
 * factory to the default service. It then creates a single root context and registers in it every
 * servlet and filter supplier the broker client lists. Servlets and filters are added to the
 * context made in the same call, and filters go in ascending getOrder.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.server.http.FitFilterSupplier;
import com.huawei.fitframework.broker.server.http.FitServletSupplier;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorFactory;
import com.huawei.fitframework.plugin.http.server.tomcat.config.TomcatConfigurator;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;
import com.huawei.fitframework.runtime.SystemDirectories;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.apache.catalina.Context;
import org.apache.catalina.Service;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * 为 {@link TomcatConfigurator} 提供的默认实现。
 */
@Fitable
public class DefaultTomcatConfigurator implements TomcatConfigurator {
    /**
     * Plugin whose root directory becomes Tomcat's base directory; findBaseDir throws if no plugin
     * has this name.
     */
    private static final String PLUGIN_HTTP_SERVER = "fit-http-server";
    /**
     * An empty path makes the context the root context. The same value is passed to
     * tomcat.addServlet, which finds the context by this path, so both uses must stay equal.
     */
    private static final String DEFAULT_PATH = "";

    private final WebConfigProvider provider;
    private final ConnectorFactory connectorFactory;
    private final BrokerClient brokerClient;

    public DefaultTomcatConfigurator(WebConfigProvider provider, ConnectorFactory connectorFactory,
            BrokerClient brokerClient) {
        this.provider = provider;
        this.connectorFactory = connectorFactory;
        this.brokerClient = brokerClient;
    }

    @Override
    public void config(Tomcat tomcat) {
        tomcat.setSilent(true);
        tomcat.setHostname(this.provider.getServerHost());
        // Resolved before any connector is added, so a missing plugin fails config early.
        tomcat.setBaseDir(this.findBaseDir());
        tomcat.getHost().setAutoDeploy(false);

        Service service = tomcat.getService();
        // For HTTPS, each connector loads the SSL config file here, so a missing or unreadable
        // file makes config fail at this step.
        this.connectorFactory.createConnectors(this.provider).forEach(service::addConnector);

        // A null docBase gives the context no document directory of its own.
        Context context = tomcat.addContext(DEFAULT_PATH, null);
        // addContext adds no MIME mappings, which getMimeType needs.
        Tomcat.addDefaultMimeTypeMappings(context);
        context.setAllowCasualMultipartParsing(true);
        // The plugin's class loader becomes the parent, so classes used by the servlets and
        // filters resolve through this plugin.
        context.setParentClassLoader(this.getClass().getClassLoader());

        this.addServlets(tomcat, context);
        this.addFilters(context);
    }

    private String findBaseDir() {
        return SystemDirectories.allPlugins()
                .stream()
                .filter(plugin -> Objects.equals(plugin.name(), PLUGIN_HTTP_SERVER))
                .findFirst()
                .map(SystemDirectories.Plugin::root)
                .map(FileUtils::path)
                .orElseThrow(() -> new IllegalStateException(StringUtils.format("No plugin with name[{0}].",
                        PLUGIN_HTTP_SERVER)));
    }

    private void addServlets(Tomcat tomcat, Context context) {
        // Every listed servlet supplier is added; its name keys both the servlet and its mapping,
        // so names must not repeat.
        this.brokerClient.list(FitServletSupplier.class).values().forEach(servlet -> {
            this.addServlet(servlet, tomcat, context);
        });
    }

    private void addServlet(FitServletSupplier fitServlet, Tomcat tomcat, Context context) {
        // Registers the servlet in the context found by DEFAULT_PATH, then maps the supplier's URL
        // pattern to it by name.
        tomcat.addServlet(DEFAULT_PATH, fitServlet.name(), fitServlet.servlet());
        context.addServletMappingDecoded(fitServlet.mapping(), fitServlet.name());
    }

    private void addFilters(Context context) {
        // Filter maps are added in this sorted order, and Tomcat builds a request's filter chain
        // in map order. A lower getOrder therefore runs earlier.
        this.brokerClient.list(FitFilterSupplier.class).values()
                .stream()
                .sorted(Comparator.comparing(FitFilterSupplier::getOrder))
                .forEach(supplier -> this.addFilter(supplier, context));
    }

    private void addFilter(FitFilterSupplier fitFilterSupplier, Context context) {
        // The definition goes in before the map, because the map refers to the filter only by
        // name.
        context.addFilterDef(this.toFilterDef(fitFilterSupplier));
        context.addFilterMap(this.toFilterMap(fitFilterSupplier));
    }

    private FilterDef toFilterDef(FitFilterSupplier fitFilterSupplier) {
        FilterDef filterDef = new FilterDef();
        filterDef.setFilter(fitFilterSupplier.filter());
        filterDef.setFilterClass(fitFilterSupplier.filterClassName());
        filterDef.setFilterName(fitFilterSupplier.filterName());
        // A null parameter map adds no init parameters.
        Optional.ofNullable(fitFilterSupplier.parameters())
                .ifPresent(parameters -> parameters.forEach(filterDef::addInitParameter));
        return filterDef;
    }

    private FilterMap toFilterMap(FitFilterSupplier fitFilterSupplier) {
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName(fitFilterSupplier.filterName());
        filterMap.setCharset(fitFilterSupplier.charset());
        // A null pattern list leaves the map with no URL patterns.
        Optional.ofNullable(fitFilterSupplier.urlPattern())
                .ifPresent(urlPattern -> urlPattern.forEach(filterMap::addURLPatternDecoded));
        return filterMap;
    }
}
