/*
 * Reads startup configuration from a properties file whose path is given at construction. It
 * returns an empty map whenever there is nothing to read.
 */
package com.huawei.fitframework.runtime.support.conf.support;

import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.PropertiesUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.support.conf.StartupConfigResolver;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 提供启动配置信息解决者的文件实现。
 */
@Slf4j
public class StartupConfigFileResolver implements StartupConfigResolver {
    private final String startupConfigPath;

    /**
     * 使用指定启动配置文件路径初始化 {@link StartupConfigFileResolver} 的新实例。
     *
     * @param startupConfigPath 表示启动配置文件的所在位置的 {@link String}。
     */
    public StartupConfigFileResolver(String startupConfigPath) {this.startupConfigPath = startupConfigPath;}

    @Override
    public Map<String, Object> resolve() {
        // 判断路径是否为空
        if (StringUtils.isBlank(this.startupConfigPath)) {
            // A resolver built with a blank path yields an empty map without touching the file
            // system.
            log.info("No startup config file, skip loading.");
            return Collections.emptyMap();
        }

        // 规范化启动配置文件路径并读取
        File startupConfigFile = FileUtils.canonicalize(this.startupConfigPath);
        // The canonical path must name an existing regular file. A missing path or a directory is
        // logged and yields an empty map, which lets StartupConfigResolver.combine fall back to
        // its other resolver.
        if (startupConfigFile.isFile()) {
            return PropertiesUtils.mapFrom(startupConfigFile);
        }
        log.info("Fail to load startup config file. [startupConfigPath={}]", this.startupConfigPath);
        return Collections.emptyMap();
    }
}
