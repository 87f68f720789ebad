/*
 * Applies broker configuration read from every resource of one name that a class loader can find.
 * For each matching URL, configure opens a stream, lets the reader turn it into a map of values
 * and passes that map to the values configurator with the caller's destination and mode. Resources
 * are applied in enumeration order. An I/O failure on lookup or on any resource ends the run with
 * an IllegalStateException, and resources handled before it stay applied.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于内嵌的资源配置的注册中心配置。
 */
@Slf4j
public class EmbeddedResourceBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    private final ClassLoader loader;
    private final String resourceKey;
    private final ConfigurationReader reader;

    /**
     * 初始化 {@link EmbeddedResourceBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param loader 表示用于加载内嵌资源的类加载器的 {@link ClassLoader}。
     * @param resourceKey 表示内嵌资源的名称的 {@link String}。
     * @param reader 表示注册中心配置读取器的 {@link ConfigurationReader}。
     */
    public EmbeddedResourceBrokerConfigurationConfigurator(ClassLoader loader, String resourceKey,
            ConfigurationReader reader) {
        this.loader = Validation.notNull(loader, "The class loader for embedded resource cannot be null.");
        this.resourceKey =
                Validation.notBlank(resourceKey, "The key of embedded resource cannot be blank.");
        this.reader = Validation.notNull(reader, "The reader for embedded resource cannot be null.");
    }

    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        // When no resource matches, the enumeration is empty and the destination is left
        // unchanged.
        Enumeration<URL> resources = this.lookupResources();
        while (resources.hasMoreElements()) {
            this.configure(resources.nextElement(), destination, mode);
        }
    }

    private Enumeration<URL> lookupResources() {
        try {
            // getResources returns every resource with this name that the loader can reach,
            // including ones found through parent loaders by standard delegation, so one key can
            // yield several URLs.
            return this.loader.getResources(this.resourceKey);
        } catch (IOException e) {
            log.warn("Fail to lookup resource in class loader. [loader={}, resource={}]",
                    this.loader,
                    this.resourceKey);
            // The warning is logged before the exception is thrown, and the IOException is kept as
            // the cause.
            throw new IllegalStateException(StringUtils.format(
                    "Fail to lookup resource in class loader. [loader={0}, resource={1}]",
                    this.loader,
                    this.resourceKey), e);
        }
    }

    private void configure(URL resourceUrl, ConfigurableBrokerConfiguration configuration, ConfigureMode mode) {
        Map<String, Object> values;
        try {
            // The stream is closed before the values are applied, so a failure while configuring
            // cannot leave it open.
            try (InputStream in = resourceUrl.openStream()) {
                values = this.reader.read(in);
            }
        } catch (IOException e) {
            log.warn("Fail to load broker configuration from resource. [url={}]", resourceUrl.toExternalForm());
            throw new IllegalStateException(StringUtils.format(
                    "Fail to load broker configuration from resource. [url={0}]",
                    resourceUrl.toExternalForm()), e);
        }
        // This log line names the loader and key, not the specific URL, so several resources
        // produce identical messages.
        log.info("Accept broker configuration from embedded classloader. [loader={}, resource={}]",
                this.loader,
                this.resourceKey);
        BrokerConfigurationConfigurator.values(values).configure(configuration, mode);
    }
}
