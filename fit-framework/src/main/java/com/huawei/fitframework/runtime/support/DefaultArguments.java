/*
 * Holds the FIT startup arguments. Callers fill a Builder, and build() hands its fields to the
 * private constructor. The builder's collection setters replace earlier values rather than append
 * to them. They turn null or empty input into an empty list or map, so instances built here never
 * return null from the directory-list or key-value getters. The three string values stay null
 * unless they are set. The list and map getters return read-only views over the held collections.
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.runtime.Arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 环境参数的默认实现。
 */
public class DefaultArguments implements Arguments {
    private final String frameworkDirectory;
    private final List<String> extensionDirectories;
    private final List<String> pluginDirectories;
    private final String startupConfigPath;
    private final String logConfigFile;
    private final Map<String, String> keyValues;

    /**
     * Private, so instances come only from Builder.build(). Arguments are stored as given, with no
     * checks.
     */
    private DefaultArguments(String frameworkDirectory, List<String> extensionDirectories,
            List<String> pluginDirectories, String startupConfigPath, String logConfigFile,
            Map<String, String> keyValues) {
        this.frameworkDirectory = frameworkDirectory;
        this.extensionDirectories = extensionDirectories;
        this.pluginDirectories = pluginDirectories;
        this.startupConfigPath = startupConfigPath;
        this.logConfigFile = logConfigFile;
        this.keyValues = keyValues;
    }

    @Override
    public String getFrameworkDirectory() {
        return this.frameworkDirectory;
    }

    @Override
    public List<String> getExtensionDirectories() {
        // Wraps the list in a read-only view, so callers who try to modify it get
        // UnsupportedOperationException.
        return Collections.unmodifiableList(this.extensionDirectories);
    }

    @Override
    public List<String> getPluginDirectories() {
        return Collections.unmodifiableList(this.pluginDirectories);
    }

    @Override
    public String getStartupConfigPath() {
        return this.startupConfigPath;
    }

    @Override
    public String getFrameworkLogConfigFile() {
        return this.logConfigFile;
    }

    @Override
    public Map<String, String> getKeyValues() {
        // Same read-only wrapping as the list getters. Iteration follows the order the map was
        // filled in.
        return Collections.unmodifiableMap(this.keyValues);
    }

    /**
     * 环境参数的生成器。
     */
    public static final class Builder implements Arguments.Builder {
        private String frameworkDirectory;
        /**
         * The collection fields are final and start empty. Setters clear and refill them instead
         * of reassigning them.
         */
        private final List<String> extensionDirectories = new ArrayList<>();
        private final List<String> pluginDirectories = new ArrayList<>();
        private String startupConfigPath;
        private String logConfigFile;
        /**
         * LinkedHashMap keeps entries in the iteration order of the map passed to keyValues.
         */
        private final Map<String, String> keyValues = new LinkedHashMap<>();

        @Override
        public Arguments.Builder frameworkDirectory(String frameworkDirectory) {
            this.frameworkDirectory = frameworkDirectory;
            return this;
        }

        @Override
        public Arguments.Builder extensionDirectories(Collection<String> extensionDirectories) {
            // Clearing first makes each call replace the last one: calling with [a] and then with
            // [b] leaves only [b]. A null or empty argument leaves the list empty.
            this.extensionDirectories.clear();
            if (CollectionUtils.isNotEmpty(extensionDirectories)) {
                this.extensionDirectories.addAll(extensionDirectories);
            }
            return this;
        }

        @Override
        public Arguments.Builder pluginDirectories(Collection<String> pluginDirectories) {
            this.pluginDirectories.clear();
            if (CollectionUtils.isNotEmpty(pluginDirectories)) {
                this.pluginDirectories.addAll(pluginDirectories);
            }
            return this;
        }

        @Override
        public Arguments.Builder startupConfigPath(String startupConfigPath) {
            this.startupConfigPath = startupConfigPath;
            return this;
        }

        @Override
        public Arguments.Builder logConfigFile(String logConfigFile) {
            this.logConfigFile = logConfigFile;
            return this;
        }

        @Override
        public Arguments.Builder keyValues(Map<String, String> keyValues) {
            // Like the list setters, this replaces all earlier entries. A null or empty map leaves
            // no entries.
            this.keyValues.clear();
            if (MapUtils.isNotEmpty(keyValues)) {
                this.keyValues.putAll(keyValues);
            }
            return this;
        }

        @Override
        public Arguments build() {
            // No field is required, so unset strings come through as null.
            return new DefaultArguments(this.frameworkDirectory,
                    this.extensionDirectories,
                    this.pluginDirectories,
                    this.startupConfigPath,
                    this.logConfigFile,
                    this.keyValues);
        }
    }
}
