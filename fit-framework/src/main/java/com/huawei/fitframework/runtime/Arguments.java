package com.huawei.fitframework.runtime;

import com.huawei.fitframework.runtime.support.DefaultArguments;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 表示 FIT 启动参数。
 */
public interface Arguments {
    /**
     * 获取Fit 框架所在的目录绝对路径。
     *
     * @return 表示Fit 框架所在的目录绝对路径的{@link String}。
     */
    String getFrameworkDirectory();

    /**
     * 获取Fit 框架附加插件所在的目录绝对路径。
     *
     * @return 表示Fit 框架附加插件所在的目录绝对路径的{@link List}{@code <}{@link String}{@code >}。
     */
    List<String> getExtensionDirectories();

    /**
     * 获取Fit 框架插件所在的目录绝对路径。
     *
     * @return 表示Fit 框架插件所在的目录绝对路径的{@link List}{@code <}{@link String}{@code >}。
     */
    List<String> getPluginDirectories();

    /**
     * 获取启动配置的路径。
     * <p>该属性可能为 {@code null} 或 {@code empty}，表示未指定启动配置路径。</p>
     *
     * @return 表示启动配置的路径的 {@link String}。
     */
    String getStartupConfigPath();

    /**
     * 获取框架日志配置文件路径。
     * <p>该属性可能为 {@code null} 或 {@code empty}，表示未指定日志配置文件路径。</p>
     *
     * @return 表示框架日志配置文件路径的 {@link String}。
     */
    String getFrameworkLogConfigFile();

    /**
     * 获取键值对格式的启动参数。
     * <p>该属性可能为 {@code null} 或 {@code empty}，启动参数可能不存在。</p>
     *
     * @return 表示键值对格式的启动参数的 {@link Map}{@code <}{@link String}{@code ,}{@link String}{@code >}。
     */
    Map<String, String> getKeyValues();

    /**
     * 表示环境参数的生成器。
     */
    interface Builder {
        /**
         * 设置FIT 框架所在的目录。
         *
         * @param frameworkDirectory 表示FIT 框架所在的目录的{@link String}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder frameworkDirectory(String frameworkDirectory);

        /**
         * 设置FIT 框架附加插件所在的目录。
         *
         * @param extensionDirectories 表示FIT 框架附加插件所在的目录的{@link Collection}{@code <}{@link String}{@code >}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder extensionDirectories(Collection<String> extensionDirectories);

        /**
         * 设置FIT 框架插件所在的目录。
         *
         * @param pluginDirectories 表示FIT 框架插件所在的目录的{@link Collection}{@code <}{@link String}{@code >}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder pluginDirectories(Collection<String> pluginDirectories);

        /**
         * 设置启动配置路径。
         *
         * @param startupConfigPath 表示启动配置路径的 {@link String}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder startupConfigPath(String startupConfigPath);

        /**
         * 设置框架日志配置文件路径。
         *
         * @param logConfigFile 表示框架日志配置文件路径的 {@link String}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder logConfigFile(String logConfigFile);

        /**
         * 设置键值对格式的启动参数。
         *
         * @param keyValues 表示要设置的键值对格式的启动参数的 {@link Map}{@code <}{@link String}{@code ,}
         * {@link String}{@code >}。
         * @return 表示生成器的 {@link Builder}。
         */
        Builder keyValues(Map<String, String> keyValues);

        /**
         * 构建环境参数。
         *
         * @return 表示环境参数的 {@link Arguments}。
         */
        Arguments build();
    }

    /**
     * 获取环境参数的生成器。
     *
     * @return 表示环境参数的生成器的 {@link Builder}。
     */
    static Builder builder() {
        // Each call returns a new, independent builder. Setting a collection replaces any earlier
        // value rather than appending to it. Passing null or an empty collection or map leaves
        // that part empty. Both path setters accept null, and getStartupConfigPath and
        // getFrameworkLogConfigFile may return null. getKeyValues is documented as possibly null,
        // so callers that handle any Arguments implementation should check for null before use.
        return new DefaultArguments.Builder();
    }
}
