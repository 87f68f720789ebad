/*
 * Reads the load-balance properties entry from inside a JAR through the given ConfigurationReader.
 * read() opens the JAR and looks up the entry by its relative path. It turns a missing entry, a
 * directory entry or an I/O failure into an empty map, so an IOException never reaches the caller.
 */
package com.huawei.fit.plugin.gateway.config.loaders;

import com.huawei.fit.plugin.gateway.config.LoadBalanceConfigLoader;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.core.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 JAR 数据源的负载均衡配置文件读取器。
 *
 */
@Slf4j
public class JarLoadBalanceConfigLoader implements LoadBalanceConfigLoader {
    private final File jar;
    private final String resource;
    private final ConfigurationReader reader;

    /**
     * 使用数据源位置、配置文件的路径和配置文件读取器，来初始化一个配置读取器。
     *
     * @param jar 表示数据源的位置的 {@link File}。
     * @param resource 表示配置文件相对路径的 {@link String}。
     * @param reader 表示配置文件读取器的 {@link ConfigurationReader}。
     */
    public JarLoadBalanceConfigLoader(File jar, String resource, ConfigurationReader reader) {
        this.jar = jar;
        this.resource = resource;
        this.reader = reader;
    }

    @Override
    public Map<String, Object> read() {
        // The try-with-resources closes the JAR on every path, including when the inner read
        // returns early or throws.
        try (JarFile jarFile = new JarFile(this.jar)) {
            return read(jarFile);
        } catch (IOException e) {
            log.warn("Fail to read load balance config from JAR entry. [jar={}, entry={}]",
                    FileUtils.path(this.jar),
                    this.resource);
            log.debug("Fail to read load balance config from JAR entry.", e);
            return Collections.emptyMap();
        }
    }

    private Map<String, Object> read(JarFile jarFile) throws IOException {
        ZipEntry entry = jarFile.getEntry(this.resource);
        if (entry == null) {
            log.debug("Entry not found in JAR. [jar={}, entry={}]", FileUtils.path(this.jar), this.resource);
            return Collections.emptyMap();
        }
        if (entry.isDirectory()) {
            log.warn("Entry is directory in JAR. [jar={}, entry={}]", FileUtils.path(this.jar), this.resource);
            return Collections.emptyMap();
        }
        // The entry stream is closed here, before the outer block closes the JAR itself.
        try (InputStream in = jarFile.getInputStream(entry)) {
            return this.reader.read(in);
        }
    }
}
