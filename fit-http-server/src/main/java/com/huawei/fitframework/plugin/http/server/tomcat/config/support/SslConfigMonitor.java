/*
 * Watches the SSL config file and replaces Tomcat's connectors when the file changes. start
 * submits this object to a single-thread executor. There, run registers updateConnector with a
 * WatchServiceFileMonitor on the provider's SSL file path, calls start on it, and logs the exit
 * once that call returns. Each change event removes every connector from the service and, unless
 * the file was deleted, builds new ones through the factory, which reloads the file. stop
 * interrupts the executor thread and stops the file monitor.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.plugin.http.server.tomcat.config.ConnectorFactory;
import com.huawei.fitframework.plugin.http.server.tomcat.config.FileMonitor;
import com.huawei.fitframework.plugin.http.server.tomcat.config.Monitor;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.Service;
import org.apache.catalina.startup.Tomcat;

/**
 * 为 Https 证书文件变更的 {@link Monitor} 提供的实现。
 */
@Slf4j
public class SslConfigMonitor implements Monitor, Runnable {
    /**
     * The observer receives the event type as a string, and updateConnector compares it with these
     * constants.
     */
    private static final String ENTRY_DELETE = "ENTRY_DELETE";
    private static final String ENTRY_MODIFY = "ENTRY_MODIFY";
    private static final String ENTRY_CREATE = "ENTRY_CREATE";

    private final Tomcat tomcat;
    private final WebConfigProvider provider;
    private final ConnectorFactory connectorFactory;
    private final FileMonitor fileMonitor;
    private final ExecutorService executor;

    public SslConfigMonitor(Tomcat tomcat, WebConfigProvider provider, ConnectorFactory connectorFactory) {
        this.tomcat = tomcat;
        this.provider = provider;
        this.connectorFactory = connectorFactory;
        this.fileMonitor = new WatchServiceFileMonitor(this.provider.getSslConfigFile());
        // One thread is enough because run is submitted only once per start call.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void run() {
        log.warn("---------- start https config monitor successful ----------");
        this.fileMonitor.registerObserver(this::updateConnector);
        this.fileMonitor.start();
        log.warn("---------- https config monitor exit gracefully ----------");
    }

    /**
     * A delete removes all connectors. A modify or a create removes them and rebuilds them from
     * the current file; a file replaced by a rename arrives as a create with no delete before it.
     * Other event types are ignored.
     */
    private void updateConnector(File file, String type) {
        switch (type) {
            case ENTRY_DELETE: {
                this.deleteConnectors();
                break;
            }
            case ENTRY_MODIFY:
            case ENTRY_CREATE: {
                // The old connectors are removed before new ones are added, so two connectors are
                // never bound to the same port at once.
                this.deleteConnectors();
                this.createConnectors();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void createConnectors() {
        Service service = this.tomcat.getService();
        this.connectorFactory.createConnectors(this.provider).forEach(service::addConnector);
    }

    /**
     * Removes every connector of the service, including any that were not built by this monitor.
     */
    private void deleteConnectors() {
        Service service = this.tomcat.getService();
        Stream.of(service.findConnectors()).forEach(service::removeConnector);
    }

    @Override
    public void start() {
        this.executor.execute(this);
    }

    @Override
    public void stop() {
        // Interrupts the monitor thread first and then tells the file monitor to stop.
        this.executor.shutdownNow();
        this.fileMonitor.stop();
    }
}
