/*
 * Reads the load-balance configuration from a plain file through the given ConfigurationReader. It
 * returns an empty map when the file is missing, is a directory or cannot be read.
 */
package com.huawei.fit.plugin.gateway.config.loaders;

import com.huawei.fit.plugin.gateway.config.LoadBalanceConfigLoader;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.core.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示本地文件的负载均衡配置文件读取器。
 *
 */
@Slf4j
public class LocalLoadBalanceConfigLoader implements LoadBalanceConfigLoader {
    private final File resource;
    private final ConfigurationReader reader;

    /**
     * 使用文件位置和配置文件读取器，来初始化一个配置读取器。
     *
     * @param resource 表示数据源的位置的 {@link File}。
     * @param reader 表示配置文件读取器的 {@link ConfigurationReader}。
     */
    public LocalLoadBalanceConfigLoader(File resource, ConfigurationReader reader) {
        this.resource = resource;
        this.reader = reader;
    }

    @Override
    public Map<String, Object> read() {
        // A missing file is logged only at debug level, while a directory path is logged as a
        // warning.
        if (!this.resource.exists()) {
            log.debug("Load balance configuration file not found. [path={}]", FileUtils.path(this.resource));
            return Collections.emptyMap();
        }
        if (this.resource.isDirectory()) {
            log.warn("Load balance configuration file is directory. [path={}]", FileUtils.path(this.resource));
            return Collections.emptyMap();
        }
        try {
            return this.reader.read(this.resource);
        } catch (IOException e) {
            log.warn("Fail to read load balance config from file. [path={}]", FileUtils.path(this.resource));
            log.debug("Fail to read load balance config from file.", e);
            return Collections.emptyMap();
        }
    }
}
