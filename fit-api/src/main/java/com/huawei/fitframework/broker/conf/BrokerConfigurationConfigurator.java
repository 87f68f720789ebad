package com.huawei.fitframework.broker.conf;

import com.huawei.fitframework.broker.conf.support.EmbeddedResourceBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.FileBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.FrameworkBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.GenericableBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.JarResourceBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.PluginBrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.support.ValuesBrokerConfigurationConfigurator;
import com.huawei.fitframework.runtime.SystemDirectories;

import java.io.File;
import java.util.Map;
import java.util.Objects;

/**
 * 为 {@link BrokerConfiguration Broker 配置}的配置器。
 *
 */
@FunctionalInterface
public interface BrokerConfigurationConfigurator {
    /**
     * 使用指定的模式配置 Broker 配置。
     *
     * @param configurable 表示可配置的 Broker 配置的 {@link ConfigurableBrokerConfiguration}。
     * @param configureMode 表示配置模式的 {@link ConfigureMode}。
     */
    void configure(ConfigurableBrokerConfiguration configurable, ConfigureMode configureMode);

    /**
     * 合并两个 {@link BrokerConfigurationConfigurator 配置器}。
     * <p>配置时将依次使用被合并的两个 {@link BrokerConfigurationConfigurator 配置器}进行配置。</p>
     *
     * @param first 表示被合并的第一个 {@link BrokerConfigurationConfigurator 配置器}的
     * {@link BrokerConfigurationConfigurator}。
     * @param second 表示被合并的第二个 {@link BrokerConfigurationConfigurator 配置器}的
     * {@link BrokerConfigurationConfigurator}。
     * @return 表示合并得到的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator combine(BrokerConfigurationConfigurator first,
            BrokerConfigurationConfigurator second) {
        // A null side is returned as-is rather than wrapped: combine(null, x) returns x itself,
        // and combine(null, null) returns null.
        if (Objects.isNull(first)) {
            return second;
        }
        if (Objects.isNull(second)) {
            return first;
        }
        // Both configurators receive the same configurable and mode, so order matters: the second
        // works on whatever state the first left behind.
        return (configurable, configureMode) -> {
            first.configure(configurable, configureMode);
            // If the first configurator throws, the second one does not run.
            second.configure(configurable, configureMode);
        };
    }

    /**
     * 基于指定的类加载器，创建指定资源表示的 Broker 配置的配置器。
     *
     * @param classLoader 表示读取配置时可能用到的类加载器的 {@link ClassLoader}。
     * @param resource 表示配置的资源标识的 {@link String}。
     * @param reader 表示配置的读取器的 {@link ConfigurationReader}。
     * @return 表示配置指定资源表示的 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator embedded(ClassLoader classLoader,
            String resource,
            ConfigurationReader reader) {
        return new EmbeddedResourceBrokerConfigurationConfigurator(classLoader, resource, reader);
    }

    /**
     * 创建指定 Jar 包中指定资源表示的 Broker 配置的配置器。
     *
     * @param jar 表示 Jar 包的 {@link File}。
     * @param resource 表示配置的资源标识的 {@link String}。
     * @param reader 表示配置的读取器的 {@link ConfigurationReader}。
     * @return 表示指定 Jar 包中指定资源表示的 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator jar(File jar, String resource, ConfigurationReader reader) {
        return new JarResourceBrokerConfigurationConfigurator(jar, resource, reader);
    }

    /**
     * 创建 Broker 配置的文件配置器。
     *
     * @param file 表示待配置的 Broker 配置文件的 {@link File}。
     * @param reader 表示配置的读取器的 {@link ConfigurationReader}。
     * @return 配置指定文件表示的 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator file(File file, ConfigurationReader reader) {
        return new FileBrokerConfigurationConfigurator(file, reader);
    }

    /**
     * 创建指定的插件系统表示的 Broker 配置的配置器。
     *
     * @param plugin 表示指定的插件系统的 {@link SystemDirectories.Plugin}。
     * @return 表示指定的插件系统表示的 Broker 配置的配置器的
     * {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator plugin(SystemDirectories.Plugin plugin) {
        return new PluginBrokerConfigurationConfigurator(plugin);
    }

    /**
     * 创建指定的框架配置系统表示的 Broker 配置的配置器。
     *
     * @param framework 表示指定的框架配置系统的 {@link SystemDirectories.Framework}。
     * @return 表示指定的框架配置系统表示的 Broker 配置的配置器的
     * {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator framework(SystemDirectories.Framework framework) {
        return new FrameworkBrokerConfigurationConfigurator(framework);
    }

    /**
     * 创建值表示的 Broker 配置的配置器。
     *
     * @param values 表示值的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @return 表示指定的值表示的 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator values(Map<String, Object> values) {
        return new ValuesBrokerConfigurationConfigurator(values);
    }

    /**
     * 创建服务配置表示的 Broker 配置的配置器。
     *
     * @param genericableId 表示服务 ID 的 {@link String}。
     * @param values 表示服务对应的配置值的
     * {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @return 表示指定的服务配置表示的 Broker 配置的配置器的 {@link BrokerConfigurationConfigurator}。
     */
    static BrokerConfigurationConfigurator genericable(String genericableId, Map<String, Object> values) {
        return new GenericableBrokerConfigurationConfigurator(genericableId, values);
    }
}
