/*
 * Supplies the application name from JVM system properties as a single configuration key.
 */
package com.huawei.fitframework.runtime.support.conf;

import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.StringUtils;

/**
 * {@link ConfigUnit} 配置单元，用于读取应用名。
 */
public class AppNameConfigUnit implements ConfigUnit {
    private static final String OLD_CONFIG_KEY = "appName";

    private final String appName;

    /**
     * 创建一个配置单元。
     */
    public AppNameConfigUnit() {
        String property = System.getProperty("app.name");
        // A blank or missing app.name falls back to the appName property. The result is read once
        // here and may still be null.
        if (StringUtils.isBlank(property)) {
            property = System.getProperty(OLD_CONFIG_KEY);
        }
        this.appName = property;
    }

    @Override
    public Object get(String key) {
        // Matching ignores case, so App.Name also matches.
        if (StringUtils.equalsIgnoreCase(key, "app.name")) {
            return this.appName;
        } else {
            return null;
        }
    }
}
