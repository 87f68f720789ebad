/*
 * Applies broker configuration read from one named entry inside a JAR file. configure opens the
 * JAR, looks up the entry, reads it through the reader and passes the resulting map to the values
 * configurator with the given destination and mode. A missing entry or a directory entry yields an
 * empty map, which is still passed on. Failures to open the JAR or read the entry end in an
 * IllegalStateException.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于 JAR 内嵌资源的注册中心配置。
 */
@Slf4j
public class JarResourceBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    private final File jar;
    private final String resourceKey;
    private final ConfigurationReader reader;

    /**
     * 使用 JAR 文件初始化 {@link JarResourceBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param jar 表示要读取配置的 JAR 文件的 {@link File}。
     * @param resourceKey 表示 JAR 中的注册中心配置资源的键的 {@link String}。
     * @param reader 表示注册中心读取器的 {@link ConfigurationReader}。
     */
    public JarResourceBrokerConfigurationConfigurator(File jar, String resourceKey, ConfigurationReader reader) {
        this.jar = Validation.notNull(jar, "The jar that contains broker configuration to load cannot be null.");
        this.resourceKey = Validation.notBlank(resourceKey,
                "The resource key for broker configuration to load cannot be blank.");
        this.reader = Validation.notNull(reader, "The reader for broker configuration cannot be null.");
    }

    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        Map<String, Object> values = this.read();
        BrokerConfigurationConfigurator.values(values).configure(destination, mode);
    }

    private Map<String, Object> read() {
        // try-with-resources closes the JAR whether the entry was read, skipped or failed.
        try (JarFile file = new JarFile(this.jar)) {
            return this.read(file);
        } catch (IOException e) {
            log.warn("Fail to load broker configurations from JAR entry. [jar={}, entry={}]",
                    FileUtils.path(this.jar),
                    this.resourceKey);
            throw new IllegalStateException(StringUtils.format(
                    "Fail to load broker configurations from JAR entry. [jar={0}, entry={1}]",
                    FileUtils.path(this.jar),
                    this.resourceKey), e);
        }
    }

    private Map<String, Object> read(JarFile file) throws IOException {
        ZipEntry entry = file.getEntry(this.resourceKey);
        // An absent entry is logged at info and treated as no configuration, not as an error.
        if (entry == null) {
            log.info("Skip to load broker configurations: entry not found in JAR. [jar={}, entry={}]",
                    FileUtils.path(this.jar),
                    this.resourceKey);
            return Collections.emptyMap();
        }
        // A directory entry has no content to parse, so it is skipped the same way.
        if (entry.isDirectory()) {
            log.info("Skip to load broker configurations: entry is a directory. [jar={}, entry={}]",
                    FileUtils.path(this.jar),
                    this.resourceKey);
            return Collections.emptyMap();
        }
        // The entry stream is closed before returning, ahead of the JAR itself being closed by the
        // caller.
        try (InputStream in = file.getInputStream(entry)) {
            Map<String, Object> values = this.reader.read(in);
            // On success this logs the JAR's name, not the entry key.
            log.info("Accept broker configuration from JAR file. [file={}]", file.getName());
            return values;
        }
    }
}
