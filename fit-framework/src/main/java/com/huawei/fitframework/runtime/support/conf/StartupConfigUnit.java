/*
 * Exposes a fixed startup time, given at construction, under the single key fit.startup.instant.
 */
package com.huawei.fitframework.runtime.support.conf;

import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.StringUtils;

/**
 * {@link ConfigUnit} 配置单元，用于读取启动时间。
 */
public class StartupConfigUnit implements ConfigUnit {
    private static final String FIT_STARTUP_INSTANT = "fit.startup.instant";

    private final long startupTime;

    /**
     * 使用启动时间创建一个配置单元。
     *
     * @param startupTime 表示 FIT 启动时间。
     */
    public StartupConfigUnit(long startupTime) {
        this.startupTime = startupTime;
    }

    @Override
    public Object get(String key) {
        // Matching is exact and case-sensitive. Any other key yields null, and a match returns the
        // time boxed as a Long.
        if (StringUtils.equals(key, FIT_STARTUP_INSTANT)) {
            return this.startupTime;
        } else {
            return null;
        }
    }
}
