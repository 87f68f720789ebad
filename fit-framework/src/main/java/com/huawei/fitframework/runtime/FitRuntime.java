package com.huawei.fitframework.runtime;

import com.huawei.fitframework.log.support.Log4j2Configurator;
import com.huawei.fitframework.runtime.support.DefaultFitRuntime;
import com.huawei.fitframework.runtime.util.ArgumentUtils;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

/**
 * 表示 FIT 运行时环境。
 */
public interface FitRuntime {
    /**
     * 启动 FIT 运行时环境。
     *
     * @return 表示上下文的 {@link FitContext}。
     */
    FitContext start();

    /**
     * 使用指定的配置创建FIT 运行时环境。
     *
     * @param settings 表示运行时环境配置的 {@link FitRuntimeSettings}。
     * @return 表示 FIT 环境的 {@link FitRuntime}。
     */
    static FitRuntime create(FitRuntimeSettings settings) {
        return new DefaultFitRuntime(settings);
    }

    /**
     * 解析命令行参数并使用解析后的参数启动 FIT 环境。
     *
     * @param startTime 表示 FIT 框架启动时间的 {@code long}。
     * @param args 表示命令行参数的 {@link String}{@code []}。
     * @return 表示 FIT 上下文的 {@link FitContext}。
     */
    static FitContext start(long startTime, String[] args) {
        // Must run first: it initializes the system class loader and SystemDirectories, which the
        // later steps and DefaultFitRuntime read.
        Arguments commandLineArguments = initializeRuntime(args);
        // Logging is configured before the runtime is created, so every log line written during
        // startup uses this configuration.
        new Log4j2Configurator().configure(commandLineArguments.getFrameworkLogConfigFile());
        // Only the start time and arguments are set here. Values left unset, such as the component
        // scanner factory class, are filled in from the default settings.
        FitRuntime runtime = FitRuntime.create(FitRuntimeSettings.builder()
                .setStartTime(startTime)
                .setCommandLineArguments(commandLineArguments)
                .build());
        return runtime.start();
    }

    /**
     * 初始化运行环境。
     *
     * @param args 表示命令行参数的 {@link String}{@code []}。
     * @return 表示输入参数的 {@link Arguments}。
     */
    static Arguments initializeRuntime(String[] args) {
        // 初始化系统类加载器
        SystemClassLoaderContainer.initialize();
        // 解析命令行参数
        Arguments arguments = ArgumentUtils.resolve(args);
        // 保存运行时需要的系统级目录
        SystemDirectories.initialize(arguments.getFrameworkDirectory(),
                arguments.getExtensionDirectories(),
                arguments.getPluginDirectories());
        return arguments;
    }
}
