/*
 * Configures Log4j2 by trying sources in a fixed order: an explicitly given path, then the
 * framework conf directory, then a bundled classpath resource picked by the debug.enabled system
 * property. Each directory search picks the shallowest matching file, and a read failure there
 * falls through to the next source. Every route ends in configure(InputStream), which initializes
 * Log4j2 with the shared class loader.
 */
package com.huawei.fitframework.log.support;

import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.log.LogConfigurator;
import com.huawei.fitframework.log.exception.LogConfigurationException;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.ConfigurationException;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * 为基于 Log4j2 实现的日志提供配置。
 *
 */
public class Log4j2Configurator implements LogConfigurator {
    private static final String LOG_CONF_PREFIX = "log4j2.";
    private static final String FRAMEWORK_LOG_CON_PREFIX = "log4j2";
    private static final String SYSTEM_PROPERTY_DEBUG_ENABLED = "debug.enabled";
    private static final String LOG4J2_INFO_CONFIG = "log4j2-info.xml";
    private static final String LOG4J2_DEBUG_CONFIG = "log4j2-debug.xml";

    @Override
    public void configure(String filePath) {
        // Configuration runs first, so the shutdown hook is registered only if no exception
        // escaped.
        configure0(filePath);
        Runtime.getRuntime().
                addShutdownHook(new Thread(() -> LogManager.shutdown(LogManager.getContext())));
    }

    private static void configure0(String filePath) {
        // A blank path skips straight to the conf directory, but a non-blank path that is missing
        // or not a file throws instead of falling back.
        if (StringUtils.isNotBlank(filePath) && configureLogFile(new File(filePath))) {
            return;
        }
        // The conf directory search requires the dotted prefix "log4j2.", while an explicit path
        // only requires "log4j2".
        if (configureFile0(SystemDirectories.framework().conf(), LOG_CONF_PREFIX)) {
            return;
        }
        configureResource();
    }

    private static boolean configureLogFile(File file) {
        if (!file.exists()) {
            throw new LogConfigurationException(StringUtils.format("Log config file is not found. [fileName = {0}]",
                    file.getName()));
        }
        if (!file.isFile()) {
            throw new LogConfigurationException(StringUtils.format("Log Config file must be a file. [filePath = {0}]",
                    file.getPath()));
        }
        return configureFile0(file, FRAMEWORK_LOG_CON_PREFIX);
    }

    /**
     * Picks the match with the smallest depth and breaks ties by name: "log4j2.json" wins over
     * "log4j2.xml" at equal depth. An empty search returns false.
     */
    private static boolean configureFile0(File file, String filePrefix) {
        return FileUtils.traverse(file)
                .filter(File::isFile)
                .filter(logFile -> isLogConfig(logFile, filePrefix))
                .min(Comparator.comparingInt(FileUtils::depth).thenComparing(File::getName))
                .map(Log4j2Configurator::configureFile)
                .orElse(false);
    }

    private static boolean isLogConfig(File file, String filePrefix) {
        return file.getName().startsWith(filePrefix);
    }

    private static boolean configureFile(File file) {
        if (file == null) {
            return false;
        }
        // IOException and LogConfigurationException yield false so the caller can try the next
        // source.
        try (InputStream in = new FileInputStream(file)) {
            configure(in);
            return true;
        } catch (IOException | LogConfigurationException ignored) {
            // 配置文件读取失败时不抛异常。
            return false;
        }
    }

    private static void configureResource() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        boolean isDebug = Boolean.getBoolean(SYSTEM_PROPERTY_DEBUG_ENABLED);
        String configEntry = isDebug ? LOG4J2_DEBUG_CONFIG : LOG4J2_INFO_CONFIG;
        // A missing resource gives a null stream, and the LogConfigurationException raised by
        // configure is not caught here.
        try (InputStream in = Log4j2Configurator.class.getClassLoader().getResourceAsStream(configEntry)) {
            configure(in);
        } catch (IOException e) {
            throw new ConfigurationException(StringUtils.format(
                    "Fail to configure log for application by resource. [resourceName={0}]", configEntry), e);
        }
    }

    private static void configure(InputStream in) {
        Validation.notNull(in, () -> new LogConfigurationException("No input stream configuration."));
        ConfigurationSource source;
        try {
            source = new ConfigurationSource(in);
        } catch (IOException e) {
            throw new LogConfigurationException("Fail to configure log for application by input stream.", e);
        }
        // The source is initialized against the shared class loader.
        Configurator.initialize(SystemClassLoaderContainer.getSharedClassLoader(), source);
    }
}
