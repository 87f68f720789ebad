package com.huawei.fitframework.runtime;

import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.runtime.support.DefaultFitRuntimeSettings;
import com.huawei.fitframework.runtime.support.FitRuntimeSettingsDefaultDecorator;

/**
 * 表示运行时环境配置。
 */
public interface FitRuntimeSettings {
    /**
     * 获取运行时环境配置的生成器。
     *
     * @return 表示运行时环境配置的生成器的 {@link Builder}。
     */
    static Builder builder() {
        // Delegates with null, meaning there are no existing settings to start from.
        return FitRuntimeSettings.builder(null);
    }

    /**
     * 基于现有的运行时环境配置创建其的一个生成器。
     *
     * @param another 表示现有的运行时环境配置的 {@link FitRuntimeSettings}。
     * @return 表示运行时环境配置的生成器的 {@link Builder}。
     */
    static Builder builder(FitRuntimeSettings another) {
        // The values of another become the starting point of the builder.
        return new DefaultFitRuntimeSettings.Builder(another);
    }

    /**
     * 获取默认的环境配置。
     *
     * @return 表示默认的环境配置的 {@link FitRuntimeSettings}。
     */
    static FitRuntimeSettings defaultSettings() {
        // Returns the same shared instance on every call.
        return DefaultFitRuntimeSettings.DEFAULT;
    }

    /**
     * 使用默认的运行时环境配置装饰当前的运行时环境配置。
     *
     * @param original 表示当前的运行时环境配置的 {@link FitRuntimeSettings}。
     * @param defaultSettings 表示默认的运行时环境配置的 {@link FitRuntimeSettings}。
     * @return 表示装饰后的运行时环境配置的 {@link FitRuntimeSettings}。
     */
    static FitRuntimeSettings decorateDefault(FitRuntimeSettings original, FitRuntimeSettings defaultSettings) {
        // DefaultFitRuntime wraps every settings object it receives this way. Values a caller
        // leaves unset, such as the component scanner factory class when started through
        // FitRuntime.start, are taken from defaultSettings.
        return new FitRuntimeSettingsDefaultDecorator(original, defaultSettings);
    }

    /**
     * 返回组件扫描器的实现类的类型。
     *
     * @return 表示组件扫描器实现类的 {@link Class}。
     */
    Class<? extends ComponentScanner.Factory> getComponentScannerFactoryClass();

    /**
     * 获取启动时间。
     *
     * @return 表示启动时间的 {@code long}。
     */
    long getStartTime();

    /**
     * 获取命令行参数。
     *
     * @return 表示命令行参数的 {@link Arguments}。
     */
    Arguments getCommandLineArguments();

    /**
     * 表示运行时环境配置的生成器。
     */
    interface Builder {
        /**
         * 使用指定的类型设置组件扫描器。
         *
         * @param componentScannerFactoryClass 表示组件扫描器的类型的 {@link Class}。
         * @return 表示运行时环境配置的生成器的 {@link Builder}。
         */
        Builder setComponentScannerFactoryClass(Class<? extends ComponentScanner.Factory> componentScannerFactoryClass);

        /**
         * 设置启动时间。
         *
         * @param startTime 表示启动时间的 {@code long}。
         * @return 表示运行时环境配置的生成器的 {@link Builder}。
         */
        Builder setStartTime(long startTime);

        /**
         * 设置命令行参数。
         *
         * @param commandLineArguments 表示命令行参数的 {@link Arguments}。
         * @return 表示运行时环境配置的生成器的 {@link Builder}。
         */
        Builder setCommandLineArguments(Arguments commandLineArguments);

        /**
         * 构建运行时环境配置。
         *
         * @return 表示运行时环境配置的 {@link FitRuntimeSettings}。
         */
        FitRuntimeSettings build();
    }
}
