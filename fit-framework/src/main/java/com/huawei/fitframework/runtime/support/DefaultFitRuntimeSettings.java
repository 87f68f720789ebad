/*
 * Holds the immutable runtime settings the framework starts with: the component scanner factory
 * class, the start time in epoch milliseconds and the command line arguments. The Builder collects
 * values, optionally copied from another settings object, and build passes them to the
 * constructor, which fills in the current time when no start time was given. DEFAULT uses the
 * default scanner factory and empty arguments, and its start time is read once when the class is
 * initialized.
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.ioc.ComponentScanner;
import com.huawei.fitframework.ioc.support.DefaultComponentScanner;
import com.huawei.fitframework.runtime.Arguments;
import com.huawei.fitframework.runtime.FitRuntimeSettings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 表示 {@link FitRuntimeSettings} 的默认实现。
 */
@EqualsAndHashCode
@ToString
public class DefaultFitRuntimeSettings implements FitRuntimeSettings {
    /** 表示默认的框架配置。 */
    public static final FitRuntimeSettings DEFAULT = new DefaultFitRuntimeSettings(
            DefaultComponentScanner.Factory.class, System.currentTimeMillis(), Arguments.builder().build());

    @Getter
    private final Class<? extends ComponentScanner.Factory> componentScannerFactoryClass;
    @Getter
    private final long startTime;
    @Getter
    private final Arguments commandLineArguments;

    /**
     * 使用指定配置初始化{@link DefaultFitRuntimeSettings}的新实例。
     *
     * @param componentScannerFactoryClass 表示组件扫描器获取类。
     * @param startTime 表示指定启动时间，为 {@code null} 时使用当前时间。
     * @param commandLineArguments 表示命令行启动参数。
     */
    public DefaultFitRuntimeSettings(Class<? extends ComponentScanner.Factory> componentScannerFactoryClass,
            Long startTime, Arguments commandLineArguments) {
        // The scanner factory class and the arguments are stored as given, including null; only
        // the start time gets a default.
        this.componentScannerFactoryClass = componentScannerFactoryClass;
        // The parameter is a boxed Long so that null can mean not set. For example, a Builder
        // whose startTime was never assigned passes null, and the instance records
        // System.currentTimeMillis() at construction.
        this.startTime = ObjectUtils.getIfNull(startTime, System::currentTimeMillis);
        this.commandLineArguments = commandLineArguments;
    }

    /**
     * 表示 {@link FitRuntimeSettings.Builder} 的默认实现。
     */
    public static class Builder implements FitRuntimeSettings.Builder {
        private Class<? extends ComponentScanner.Factory> componentScannerClass;
        /**
         * Boxed so that null marks an unset time, which the constructor replaces with the current
         * time at build.
         */
        private Long startTime;
        private Arguments commandLineArguments;

        /**
         * 使用指定现有配置对象初始化 {@link DefaultFitRuntimeSettings.Builder} 的新实例。
         *
         * @param another 表示现有配置对象的 {@link FitRuntimeSettings}。
         */
        public Builder(FitRuntimeSettings another) {
            // A null source leaves every field null, so the start time is taken at build() unless
            // setStartTime is called.
            if (another != null) {
                this.componentScannerClass = another.getComponentScannerFactoryClass();
                // The source's long start time is boxed here, so a builder copied from any
                // settings object always carries a concrete time.
                this.startTime = another.getStartTime();
                this.commandLineArguments = another.getCommandLineArguments();
            }
        }

        @Override
        public FitRuntimeSettings.Builder setComponentScannerFactoryClass(
                Class<? extends ComponentScanner.Factory> factoryClass) {
            this.componentScannerClass = factoryClass;
            return this;
        }

        @Override
        public FitRuntimeSettings.Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        @Override
        public FitRuntimeSettings.Builder setCommandLineArguments(Arguments commandLineArguments) {
            this.commandLineArguments = commandLineArguments;
            return this;
        }

        @Override
        public FitRuntimeSettings build() {
            // Each call creates a new instance from the current builder state, so the builder can
            // be changed and built again.
            return new DefaultFitRuntimeSettings(this.componentScannerClass, this.startTime,
                    this.commandLineArguments);
        }
    }
}
