package com.huawei.fitframework.runtime.support.conf;

import com.huawei.fitframework.core.common.util.MapUtils;

import java.util.Map;

/**
 * 表示启动配置解决者。
 */
@FunctionalInterface
public interface StartupConfigResolver {
    /**
     * 解析启动配置。
     *
     * @return 表示启动配置的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     */
    Map<String, Object> resolve();

    /**
     * 将两个配置解决者依次整合为一个配置解决者。
     * <p>优先使用第一个解决者的配置，当其为空时使用第二个解决者的配置。</p>
     *
     * @param appResource 表示配置在应用资源中的启动配置解决者的 {@link StartupConfigResolver}。
     * @param appConfig 表示配置在系统文件中的启动配置解决者的 {@link StartupConfigResolver}。
     * @return 表示整合后的启动配置解决者的 {@link StartupConfigResolver}。
     */
    static StartupConfigResolver combine(StartupConfigResolver appResource, StartupConfigResolver appConfig) {
        // A null resolver is dropped. If both are null, the result is null.
        if (appResource == null) {
            return appConfig;
        }
        if (appConfig == null) {
            return appResource;
        }
        // The second resolver runs only when the first returns an empty map. The two results are
        // never merged.
        return () -> MapUtils.getIfEmpty(appResource.resolve(), appConfig::resolve);
    }
}
