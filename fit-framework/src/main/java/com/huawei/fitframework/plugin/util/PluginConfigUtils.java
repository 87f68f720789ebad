/*
 * Builds configuration units from three sources: same-named classpath resources, an external YAML
 * file, and a command-line key/value map. It also reads the package list for scanning out of a
 * configuration. Each newly loaded unit is passed to ConfigUnit.combine as the first argument, and
 * the units gathered so far as the second.
 */
package com.huawei.fitframework.plugin.util;

import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.conf.util.ConfigLoader;
import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * 为插件配置提供工具方法。
 */
@Slf4j
public class PluginConfigUtils {
    /**
     * Configuration key whose value lists the base packages to scan.
     */
    private static final String BASE_PACKAGE_CONFIG_KEY = "framework.scanner.filter.package";

    /**
     * The private constructor prevents instantiation, so only the static methods are used.
     */
    private PluginConfigUtils() {}

    /**
     * 加载指定名称为 {@code resourceKey} 的资源内容以及配置文件为配置单元。
     * <p>
     * 要求该资源所处路径包含在类加载器 {@code loader} 的 {@link ClassLoader#getResources(String)} 方法返回结果中。
     * </p>
     *
     * @param configFile 表示配置文件的 {@link File}。
     * @param loader 表示类加载器的 {@link ClassLoader}。
     * @param resourceKey 表示资源名称的 {@link String}。
     * @return 表示配置单元的 {@link ConfigUnit}。
     * @throws IllegalStateException 当打开配置文件失败时。
     */
    public static ConfigUnit loadConfigUnit(File configFile, ClassLoader loader, String resourceKey) {
        Validation.notNull(configFile, "The configuration file to load unit cannot be null.");
        Validation.notNull(loader, "The class loader to load configuration unit cannot be null.");
        Validation.notNull(resourceKey, "The resource key of configuration unit cannot be null.");

        // Stays null if no resource is found and the file is absent, so callers may receive null.
        ConfigUnit unit = null;
        try {
            // Enumerates every resource with this name visible to the loader, so several jars can
            // each contribute a unit.
            Enumeration<URL> urls = loader.getResources(resourceKey);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                InputStream in = url.openStream();
                try {
                    unit = ConfigUnit.combine(loadConfigUnit(in, resourceKey), unit);
                } finally {
                    IoUtils.close(in);
                }
            }
        } catch (IOException e) {
            // A read failure on any resource is only logged at debug level. It ends the loop, but
            // units merged before it are kept and the file is still loaded.
            log.debug("Load config from resource error. [resource={}]", resourceKey, e);
        }

        // A missing file is not an error, while a file that exists but cannot be read raises
        // IllegalStateException.
        if (configFile.exists()) {
            log.debug("Load config from file. [file={}]", configFile.getName());
            try (InputStream fin = new FileInputStream(configFile)) {
                unit = ConfigUnit.combine(ConfigLoader.fromYaml(fin), unit);
            } catch (IOException e) {
                throw new IllegalStateException("Fail to load configuration file: " + configFile.getName(), e);
            }
        } else {
            log.debug("File not found. Skip to load file config. [file={}]", configFile.getName());
        }

        return unit;
    }

    /**
     * 从输入流中加载配置单元。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @param resourceKey 表示包含资源名称的 {@link String}。
     * @return 表示配置单元的 {@link ConfigUnit}，输入流为 {@code null} 时返回 {@code null}。
     */
    private static ConfigUnit loadConfigUnit(InputStream in, String resourceKey) {
        // A null stream yields null, which is then passed into combine.
        if (in == null) {
            log.debug("Resource not found. Skip to load embedded config. [resource={}]", resourceKey);
            return null;
        }
        log.debug("Load embedded config. [resource={}]", resourceKey);
        return ConfigLoader.fromYaml(in);
    }

    /**
     * 加载命令行参数为配置单元。
     *
     * @param keyValues 表示参数配置的 {@link Map}{@code <}{@link String}{@code ,}{@link String}{@code >}。
     * @return 表示从命令行参数中加载生成的配置单元的 {@link ConfigUnit}。
     */
    public static ConfigUnit resolveArgumentsConfigUnit(Map<String, String> keyValues) {
        log.debug("Total {} configs loaded from command line arguments. [keys={}]",
                keyValues.size(),
                keyValues.keySet());
        // The bound method reference makes lookups read the live map, so later changes to
        // keyValues are visible through the returned unit.
        return keyValues::get;
    }

    /**
     * 从配置中获取要扫描的包列表。
     *
     * @param config 表示插件配置的 {@link Config}。
     * @param namespace 表示配置所在命名空间的 {@link Object}。
     * @return 表示要扫描的包列表的 {@link List}{@code <}{@link String}{@code >}。
     */
    public static List<String> getScanBasePackages(Config config, Object namespace) {
        // 读取配置内容
        Object scanPackages = config.get(namespace, BASE_PACKAGE_CONFIG_KEY);

        // 将读取到的配置内容转换为列表
        List<?> packageList;
        // Only a List or an array is understood. Any other value, including a single String such
        // as "com.a", yields no packages.
        if (scanPackages instanceof List) {
            packageList = (List<?>) scanPackages;
        } else if (scanPackages != null && scanPackages.getClass().isArray()) {
            // An array of any component type is turned into a list of its elements through
            // ArrayUtils.concrete.
            packageList = Stream.of(ArrayUtils.concrete(scanPackages)).collect(Collectors.toList());
        } else {
            packageList = Collections.emptyList();
        }

        // Null elements are dropped and the rest are converted with toString before
        // canonicalizing.
        return canonicalizePackages(packageList.stream()
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.toList()));
    }

    private static List<String> canonicalizePackages(List<String> packages) {
        // Trims each entry and drops blank ones, so [" com.a ", "", "  "] becomes ["com.a"].
        return packages.stream().map(StringUtils::trim).filter(StringUtils::isNotBlank).collect(Collectors.toList());
    }
}
