/*
 * Holds the HTTP server settings injected from server.* configuration keys and checks the required
 * ones at construction. Host and max post size must be present, and at least one port must remain
 * after merging. SSL is off unless server.http.ssl.enable is true, in which case getProtocol
 * reports HTTPS. loadSslConfig reads the SSL file afresh on every call, so a caller can rebuild
 * HTTPS connectors after the file changes.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.plugin.http.server.tomcat.config.SslConfig;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebConfigProvider;
import com.huawei.fitframework.plugin.http.server.tomcat.config.WebProtocol;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link WebConfigProvider} 提供的默认实现。
 */
@Fitable
@Slf4j
public class DefaultWebConfigProvider implements WebConfigProvider {
    private final String host;
    /**
     * A set, so duplicate ports collapse; being a HashSet, it has no fixed iteration order.
     */
    private final Set<Integer> ports;
    private final String sslConfigFile;
    private final boolean sslEnable;
    /**
     * Primitive because the value is unboxed after the null check in the constructor.
     */
    private final int maxPostSize;
    /**
     * acceptCount, maxThreads and maxConnections may be null; the connector builder then sets
     * nothing and Tomcat keeps its own value.
     */
    private final Integer acceptCount;
    private final Integer maxThreads;
    private final Integer maxConnections;
    /**
     * Null or blank means no bind address is set on the connector.
     */
    private final String serverAddress;

    public DefaultWebConfigProvider(@Value("${server.host}") String host, @Value("${server.http.port}") Integer port,
            @Value("${server.http.ports}") List<Integer> ports,
            @Value("${server.http.accept-count}") Integer acceptCount,
            @Value("${server.http.max-threads}") Integer maxThreads,
            @Value("${server.http.max-connections}") Integer maxConnections,
            @Value("${server.http.allowed.max-post-size}") Integer maxPostSize,
            @Value("${server.http.ssl.enable}") Boolean sslEnable,
            @Value("${server.http.ssl.config-file}") String sslConfigFile,
            @Value("${server.http.address}") String serverAddress) {
        this.host = Validation.notBlank(host, "No host. [config=server.host]");
        // A missing enable flag counts as false.
        this.sslEnable = Optional.ofNullable(sslEnable).orElse(false);
        // Throws when the setting is absent.
        this.maxPostSize = Validation.notNull(maxPostSize,
                "No max post size. [config=server.http.allowed.max-post-size]");
        // The single port and the port list are merged and de-duplicated, and an unset port is
        // dropped. For example, port 8080 with ports [8080, 8443] gives {8080, 8443}. At least one
        // port must remain.
        this.ports = new HashSet<>(CollectionUtils.connect(Collections.singletonList(port), ports));
        // Drops the null that an unset single port leaves in the merged set.
        this.ports.remove(null);
        Validation.isTrue(CollectionUtils.isNotEmpty(this.ports), "Server ports can not be empty.");
        this.sslConfigFile = sslConfigFile;
        this.acceptCount = acceptCount;
        this.maxConnections = maxConnections;
        this.maxThreads = maxThreads;
        this.serverAddress = serverAddress;
    }

    @Override
    public String getServerHost() {
        return this.host;
    }

    @Override
    public Set<Integer> getServerPorts() {
        // Returns the internal set itself, not a copy.
        return this.ports;
    }

    @Override
    public WebProtocol getProtocol() {
        return this.sslEnable ? WebProtocol.HTTPS : WebProtocol.HTTP;
    }

    @Override
    public int getAllowedMaxPostSize() {
        return this.maxPostSize;
    }

    @Override
    public SslConfig loadSslConfig() {
        // Reads the file as Java properties. Each field declared in SslConfig whose name appears
        // as a key gets that key's string value; other keys are ignored, and fields with no key
        // keep their initial value. For example, a line keyAlias=server sets only the keyAlias
        // field.
        try (FileInputStream inputStream = new FileInputStream(this.sslConfigFile)) {
            SslConfig config = new SslConfig();
            Properties properties = new Properties();
            properties.load(inputStream);
            Arrays.stream(SslConfig.class.getDeclaredFields())
                    .filter(field -> properties.containsKey(field.getName()))
                    .forEach(field -> ReflectionUtils.setField(config, field, properties.getProperty(field.getName())));
            return config;
        } catch (IOException e) {
            log.error("Load ssl config failed. [errorMsg={}]", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String getSslConfigFile() {
        return this.sslConfigFile;
    }

    @Override
    public boolean sslEnable() {
        return this.sslEnable;
    }

    @Override
    public Integer getMaxConnections() {
        return this.maxConnections;
    }

    @Override
    public Integer getMaxThreads() {
        return this.maxThreads;
    }

    @Override
    public Integer getAcceptCount() {
        return this.acceptCount;
    }

    @Override
    public String getServerAddress() {
        return this.serverAddress;
    }
}
