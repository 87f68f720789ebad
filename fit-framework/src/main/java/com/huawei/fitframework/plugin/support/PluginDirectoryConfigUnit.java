/*
 * Config unit answering a single key: plugin.directory, matched case-insensitively, returns the
 * plugin directory path taken from FileUtils.path, and every other key returns null.
 */
package com.huawei.fitframework.plugin.support;

import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.io.File;

class PluginDirectoryConfigUnit implements ConfigUnit {
    private static final String CONFIG_KEY = "plugin.directory";
    private final String pluginDirectory;

    public PluginDirectoryConfigUnit(File pluginDirectory) {
        this.pluginDirectory = FileUtils.path(pluginDirectory);
    }

    @Override
    public Object get(String key) {
        if (StringUtils.equalsIgnoreCase(key, CONFIG_KEY)) {
            return this.pluginDirectory;
        } else {
            return null;
        }
    }
}
