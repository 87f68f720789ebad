/*
 * Runs an embedded Tomcat behind the framework's start, stop and address endpoints. startServer
 * applies the configurator, starts Tomcat and any SSL monitor, moves the blocking await onto a
 * background thread and records the Address. stopServer tears these down, while getServerAddress
 * returns what the last start recorded.
 */
package com.huawei.fitframework.plugin.http.server.tomcat;

import com.huawei.fit.broker.server.StartServer;
import com.huawei.fit.broker.server.StopServer;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitLab.core.broker.server.GetServerAddress;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorFactory;
import com.huawei.fitframework.plugin.http.server.tomcat.config.Monitor;
import com.huawei.fitframework.plugin.http.server.tomcat.config.TomcatConfigurator;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;
import com.huawei.fitframework.plugin.http.server.tomcat.config.support.SslConfigMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

@Slf4j
@FitableSuite
public final class HttpServer {
    /**
     * Protocol code written into the Address that startServer builds.
     */
    private static final int PROTOCOL_HTTP = 2;

    private final String workerId;
    private final Tomcat tomcat;
    private final WebConfigProvider provider;
    private final TomcatConfigurator tomcatConfigurator;
    private final List<Monitor> monitors;
    private final ExecutorService executor;
    /**
     * Stays null until startServer reaches the builder, so getServerAddress returns null before a
     * successful start.
     */
    private Address address;

    public HttpServer(WebConfigProvider provider, ConnectorFactory connectorFactory,
            TomcatConfigurator tomcatConfigurator, @Value("${server.id}") String workerId) {
        this.workerId = workerId;
        this.tomcat = new Tomcat();
        this.provider = provider;
        this.tomcatConfigurator = tomcatConfigurator;
        this.monitors = new ArrayList<>();
        // The connector factory is used only by the SSL monitor, so with SSL disabled the monitor
        // list stays empty and monitor start and stop do nothing.
        if (this.provider.sslEnable()) {
            this.monitors.add(new SslConfigMonitor(this.tomcat, this.provider, connectorFactory));
        }
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Fitable(generic = StartServer.class, id = "3a1f0c9fce3b43b98049fcbdcd279b90")
    public Address startServer() {
        this.tomcatConfigurator.config(this.tomcat);
        try {
            this.tomcat.start();
            this.monitors.forEach(Monitor::start);
            // Null ports are dropped before joining, so ports {8080, 8443} log as "8080,8443" in
            // the set's iteration order.
            log.info("---------- start http server successful on ({}:{}). ----------",
                    this.provider.getServerHost(), this.provider.getServerPorts()
                            .stream()
                            .filter(Objects::nonNull)
                            .map(Object::toString)
                            .collect(Collectors.joining(",")));
            // await blocks until the server shuts down, so it runs on the executor thread and
            // startServer can return.
            this.executor.execute(() -> this.tomcat.getServer().await());
            // The published port is the first one the set's iterator yields. An empty set makes
            // next() throw NoSuchElementException, which the LifecycleException handler does not
            // catch.
            this.address = Address.builder()
                    .host(provider.getServerHost())
                    .port(provider.getServerPorts().iterator().next())
                    .id(workerId)
                    .protocol(PROTOCOL_HTTP)
                    .build();
            return address;
        } catch (LifecycleException e) {
            log.error("Fail to start http server. msg: [{}].", e.getMessage(), e);
            // Start failures reach the caller as an unchecked exception that wraps the cause.
            throw new IllegalStateException(e);
        }
    }

    @Fitable(generic = StopServer.class, id = "5e094736b1f14fc983bbfeb700e21d21")
    public void stopServer() {
        try {
            // If stop throws, the catch only logs, and this call does not stop the monitors or the
            // executor.
            this.tomcat.stop();
            this.monitors.forEach(Monitor::stop);
            this.executor.shutdownNow();
        } catch (LifecycleException e) {
            log.error("stop tomcat failed.msg:[{}]", e.getMessage(), e);
        }
    }

    @Fitable(generic = GetServerAddress.class, id = "f6f5188811c2404496045966226fde37")
    public Address getServerAddress() {
        return this.address;
    }
}
