/*
 * Wraps one settings object and answers each getter from it, falling back to a second, default
 * settings object when the first yields null. Both references are fixed at construction.
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.runtime.Arguments;
import com.huawei.fitframework.runtime.FitRuntimeSettings;

import java.util.function.Function;

/**
 * 表示 {@link FitRuntimeSettings} 的默认值装饰器。
 */
public class FitRuntimeSettingsDefaultDecorator implements FitRuntimeSettings {
    private final FitRuntimeSettings decoratedSettings;
    private final FitRuntimeSettings defaultSettings;

    /**
     * 使用指定框架配置初始化 {@link FitRuntimeSettingsDefaultDecorator} 的新实例。
     *
     * @param decoratedSettings 表示被装饰的框架配置的 {@link FitRuntimeSettings}。
     * @param defaultSettings 表示默认框架配置的 {@link FitRuntimeSettings}。
     */
    public FitRuntimeSettingsDefaultDecorator(FitRuntimeSettings decoratedSettings,
            FitRuntimeSettings defaultSettings) {
        this.decoratedSettings = decoratedSettings;
        this.defaultSettings = defaultSettings;
    }

    @Override
    public Class<? extends ComponentScanner.Factory> getComponentScannerFactoryClass() {
        return this.get(FitRuntimeSettings::getComponentScannerFactoryClass);
    }

    @Override
    public long getStartTime() {
        return this.get(FitRuntimeSettings::getStartTime);
    }

    @Override
    public Arguments getCommandLineArguments() {
        return this.get(FitRuntimeSettings::getCommandLineArguments);
    }

    /**
     * Shared lookup for all three getters: the mapper is applied to the decorated settings first
     * and to the defaults only when that gives null, so a value from the decorated object always
     * wins. For getStartTime the mapper returns a boxed long, so a null from both sources would
     * fail when getStartTime unboxes it.
     */
    private <T> T get(Function<FitRuntimeSettings, T> mapper) {
        T value = ObjectUtils.mapIfNotNull(this.decoratedSettings, mapper);
        if (value == null) {
            value = ObjectUtils.mapIfNotNull(this.defaultSettings, mapper);
        }
        return value;
    }
}
