/*
 * Applies genericable configuration files from a configured directory to the broker configuration,
 * once at startup and again on a fixed schedule. Each file whose name ends with the configured
 * extension is hashed with the configured digest. The signatures map remembers the last digest for
 * each file, and only files whose digest changed are read as properties and appended to the broker
 * configuration. The first load runs on the caller's thread, so its errors propagate. Later loads
 * run on the scheduler, and their errors are logged.
 */
package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.utils.ValueUtils;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示服务注册的通用注册表服务。
 */
@Fitable
@Slf4j
public class GenericableRegistry {
    private final RepoConfig conf;
    private final ConfigurationLoader loader;
    private final ScheduledExecutorService executor;
    /**
     * Maps each file to the digest it had when it was last applied. No entry is ever removed here.
     */
    private final Map<File, String> signatures;

    public GenericableRegistry(@Fit RepoConfig conf, @Fit ConfigurationLoader loader) {
        this.conf = Validation.notNull(conf, "The configuration for repo cannot be null.");
        this.loader = Validation.notNull(loader, "The loader for broker configuration cannot be null.");
        // A single thread runs the scheduled refreshes one after another, so two refreshes never
        // overlap.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.signatures = new HashMap<>();
    }

    /**
     * 初始化通用服务任务。
     */
    @PostConstruct
    public void initialize() {
        this.loadGenericables();
        // The first scheduled refresh comes one interval after startup. With an interval of 30 it
        // runs at 30, 60, 90 seconds and so on. scheduleAtFixedRate rejects an interval that is
        // not positive.
        this.executor.scheduleAtFixedRate(this::refresh,
                this.conf.refresh().interval(),
                this.conf.refresh().interval(),
                TimeUnit.SECONDS);
    }

    private void refresh() {
        // Catching here matters: an exception escaping a fixed-rate task suppresses all later runs
        // of that task.
        try {
            this.loadGenericables();
        } catch (Exception e) {
            log.warn("Fail to refresh genericable configs. [error={}]", e.getMessage());
            log.debug("Fail to refresh genericable configs.", e);
        }
    }

    private void loadGenericables() {
        log.info("Start to load genericable configs.");
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated as an empty directory.
        Arrays.stream(ObjectUtils.nullIf(this.conf.genericables().directory().listFiles(), new File[0]))
                .filter(this::isRepoFile)
                .forEach(this::loadGenericables);
        log.info("Finish to load genericable configs.");
    }

    private boolean isRepoFile(File file) {
        // The match ignores case, so the extension "properties" matches "a.PROPERTIES".
        return StringUtils.endsWithIgnoreCase(file.getName(), this.conf.genericables().extension());
    }

    private void loadGenericables(File file) {
        String signature = ValueUtils.digest(file, this.conf.digest().algorithm(), this.conf.digest().bufferSize());
        // A file seen for the first time has no stored digest, so it counts as changed.
        if (StringUtils.equals(this.signatures.get(file), signature)) {
            log.info("The genericable config file is not changed. Skip. [file={}]", FileUtils.path(file));
        } else {
            log.info("The genericable config file is changed. Reload. [file={}]", FileUtils.path(file));
            this.configure(file);
            // The digest is stored only after configure succeeds, so a file that failed to apply
            // is tried again on the next refresh.
            this.signatures.put(file, signature);
        }
    }

    private void configure(File file) {
        ConfigurableBrokerConfiguration broker = ObjectUtils.<ConfigurableBrokerConfiguration>cast(this.loader.load());
        BrokerConfigurationConfigurator configurator = BrokerConfigurationConfigurator.file(file,
                ConfigurationReader.properties());
        // APPEND adds this file's settings to the loaded broker configuration.
        configurator.configure(broker, ConfigureMode.APPEND);
    }
}
