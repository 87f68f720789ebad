package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示默认的 {@link BrokerConfigurationConfigurator}。
 * <p>
 * 该类通过下列步骤进行配置：
 * <ol>
 *     <li>通过 {@code libraryDirectory} 加载 JAR 包中 {@code fit.properties} 的配置；</li>
 *     <li>加载 {@code configDirectory/fit.properties} 下的配置</li>
 * </ol>
 * </p>
 */
@Slf4j
public class ClassicBrokerConfigurationConfigurator implements BrokerConfigurationConfigurator {
    /**
     * Name of the properties resource read from inside each JAR, and also of the file under the
     * config directory.
     */
    private static final String RESOURCE_KEY = "fit.properties";

    private final File libraryDirectory;
    private final File configDirectory;

    /**
     * 创建一个 {@link ClassicBrokerConfigurationConfigurator} 的新实例。
     *
     * @param libraryDirectory 表示用于存放 JAR 包的目录的 {@link File}。
     * @param configDirectory 表示用于存放配置文件的目录的 {@link File}。
     * @throws IllegalArgumentException 当 {@code libraryDirectory} 或 {@code configDirectory} 为 {@code null} 时。
     */
    public ClassicBrokerConfigurationConfigurator(File libraryDirectory, File configDirectory) {
        this.libraryDirectory = Validation.notNull(libraryDirectory,
                "The directory to store JARs cannot be null.");
        this.configDirectory = Validation.notNull(configDirectory,
                "The directory to store config files cannot be null.");
    }

    /**
     * JAR configurations are applied first and the config directory file last, so the latter is
     * written on top of the former. Entries that are not files, or not JARs, are ignored.
     */
    @Override
    public void configure(ConfigurableBrokerConfiguration destination, ConfigureMode mode) {
        // File.listFiles returns null when the path is not a directory or cannot be read.
        File[] libs = this.libraryDirectory.listFiles();
        // With no entries, only the JAR step is skipped; the config directory file below is still
        // loaded.
        if (ArrayUtils.isEmpty(libs)) {
            log.info("Skip to load broker configuration: No JAR file found in lib directory. [path={}]",
                    FileUtils.path(this.libraryDirectory));
        } else {
            // 首先加载所有 JAR 包中的配置。
            Stream.of(libs)
                    .filter(Objects::nonNull)
                    .filter(File::isFile)
                    .filter(FileUtils::isJar)
                    .map(this::configurator)
                    .forEach(configurator -> configurator.configure(destination, mode));
        }
        // 最后加载配置目录下 "fit.properties" 的配置。
        BrokerConfigurationConfigurator.file(new File(this.configDirectory, RESOURCE_KEY), ConfigurationReader.properties())
                .configure(destination, mode);
    }

    private BrokerConfigurationConfigurator configurator(File jar) {
        return BrokerConfigurationConfigurator.jar(jar, RESOURCE_KEY, ConfigurationReader.properties());
    }
}
