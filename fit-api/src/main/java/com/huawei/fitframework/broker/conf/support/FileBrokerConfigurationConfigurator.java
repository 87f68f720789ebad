/*
 * Applies broker configuration stored in one file. configure skips quietly, with only a debug log,
 * when the file is missing or is not a regular file. Otherwise it reads the file through the
 * reader into a map of values and hands that map to the values configurator with the given
 * destination and mode.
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
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于文件的注册中心配置。
 */
@Slf4j
public class FileBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    private final File file;
    private final ConfigurationReader reader;

    /**
     * 使用文件初始化 {@link FileBrokerConfigurationConfigurator} 类的新实例。
     *
     * @param file 表示描述注册中心配置的文件的 {@link File}。
     * @param reader 表示注册中心配置读取器的 {@link ConfigurationReader}。
     * @throws IllegalArgumentException 当 {@code file} 或 {@code reader} 为 {@code null} 时。
     */
    public FileBrokerConfigurationConfigurator(File file, ConfigurationReader reader) {
        this.file = Validation.notNull(file, "The file of configuration cannot be null.");
        this.reader = Validation.notNull(reader, "The reader for configuration cannot be null.");
    }

    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        if (!this.file.exists()) {
            log.debug("Ignore broker configuration because the file does not exist. [path={}]",
                    FileUtils.path(this.file));
            return;
        }
        // A directory at the path exists but fails isFile, so it is skipped here instead of
        // reaching the reader.
        if (!this.file.isFile()) {
            log.debug("Ignore broker configuration because the file is not a regular file. [path={}]",
                    FileUtils.path(this.file));
            return;
        }
        // Read errors here are not skipped: unlike a missing file, they surface as an
        // IllegalStateException.
        Map<String, Object> values = this.load();
        log.info("Accept broker configuration from file. [path={}]", FileUtils.path(this.file));
        BrokerConfigurationConfigurator.values(values).configure(destination, mode);
    }

    private Map<String, Object> load() {
        try {
            // Uses the reader's File overload, so this class opens no stream itself.
            return this.reader.read(this.file);
        } catch (IOException e) {
            log.warn("Fail to load values from config file. [path={}]", FileUtils.path(this.file));
            // The original IOException stays attached as the cause, and the path appears in both
            // the log and the message.
            throw new IllegalStateException(StringUtils.format("Fail to load values from config file. [path={0}]",
                    FileUtils.path(this.file)), e);
        }
    }
}
