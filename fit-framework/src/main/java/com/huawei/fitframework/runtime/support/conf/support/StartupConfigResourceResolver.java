/*
 * Loads startup configuration from class path resources of the given class loader, trying
 * fit_startup.properties and then fit-startup.properties. The first resource that yields a
 * non-empty map wins; if none does, the result is an empty map.
 */
package com.huawei.fitframework.runtime.support.conf.support;

import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.PropertiesUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.support.conf.StartupConfigResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 提供启动配置信息解决者的资源实现。
 */
@Slf4j
public class StartupConfigResourceResolver implements StartupConfigResolver {
    private static final String[] DEFAULT_STARTUP_RESOURCE_NAMES = new String[] {
            "fit_startup.properties", "fit-startup.properties"
    };

    private final ClassLoader classLoader;

    /**
     * 使用指定类加载器初始化 {@link StartupConfigResourceResolver} 的新实例。
     *
     * @param classLoader 表示框架类加载器的 {@link ClassLoader}。
     */
    public StartupConfigResourceResolver(ClassLoader classLoader) {
        // The loader is checked here so that resolve can use it without a null check.
        this.classLoader = Validation.notNull(classLoader, "No class loader.");
    }

    @Override
    public Map<String, Object> resolve() {
        Map<String, Object> config;
        for (String defaultStartupResourceName : DEFAULT_STARTUP_RESOURCE_NAMES) {
            config = this.resolve(defaultStartupResourceName);
            // An empty map from a missing, empty or unreadable resource moves on to the next name.
            // For example, if fit_startup.properties exists but has no entries,
            // fit-startup.properties is tried.
            if (MapUtils.isNotEmpty(config)) {
                return config;
            }
        }
        return Collections.emptyMap();
    }

    private Map<String, Object> resolve(String resourceName) {
        // try-with-resources closes the stream. An IOException while reading or closing is logged
        // and turns into an empty map, so resolve never throws it.
        try (InputStream in = this.classLoader.getResourceAsStream(resourceName)) {
            return (in != null) ? PropertiesUtils.mapFrom(in) : Collections.emptyMap();
        } catch (IOException e) {
            log.error("Fail to load startup config resource. [classLoader={}, resource={}]",
                    this.classLoader,
                    resourceName);
            return Collections.emptyMap();
        }
    }
}
