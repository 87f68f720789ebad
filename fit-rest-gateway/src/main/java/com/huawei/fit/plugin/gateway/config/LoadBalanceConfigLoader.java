package com.huawei.fit.plugin.gateway.config;

import com.huawei.fit.plugin.gateway.config.loaders.JarLoadBalanceConfigLoader;
import com.huawei.fit.plugin.gateway.config.loaders.LocalLoadBalanceConfigLoader;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.core.common.util.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * 负载均衡配置文件读取器。
 *
 */
public interface LoadBalanceConfigLoader {
    /**
     * LoadBalance 配置文件的相对路径。
     */
    String RESOURCE = "load-balance.properties";

    /**
     * 从当前数据源中读取到键值表。
     *
     * @return 表示当前数据源中的配置的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     */
    Map<String, Object> read();

    /**
     * 创建 {@link LoadBalanceConfigLoader} 的实例。
     *
     * @param file 表示配置存在的数据源的 {@link File}。
     * @return 表示一个 {@link LoadBalanceConfigLoader}。
     */
    static LoadBalanceConfigLoader loader(File file) {
        // A JAR is searched for the RESOURCE entry inside it. Any other file is itself read as the
        // properties file, and RESOURCE is not used.
        if (FileUtils.isJar(file)) {
            return new JarLoadBalanceConfigLoader(file, RESOURCE, ConfigurationReader.properties());
        }
        return new LocalLoadBalanceConfigLoader(file, ConfigurationReader.properties());
    }
}
