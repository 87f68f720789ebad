/*
 * Maps four worker startup settings from fit.worker environment properties to output arguments.
 * accept replaces a field only when its property is present, so values set earlier through the
 * setters act as defaults. toArgs adds the arguments in a fixed order: environment, sequence,
 * timeout, config path. It skips any field for which buildOptionalArg yields no value.
 */
package com.huawei.fitframework.spring.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.core.env.Environment;

/**
 * 表示 Worker 命令的参数配置。
 */
@Data
public class Worker implements CommandBuilder {
    private static final String WORKER_ENVIRONMENT = "worker.environment";
    private static final String WORKER_ENVIRONMENT_SEQUENCE = "worker.environment-sequence";
    private static final String WORKER_STARTUP_TIMEOUT = "worker.startup-timeout";
    /**
     * Unlike the other output keys here, this one has no worker prefix, so the argument is emitted
     * under startup.config.path.
     */
    private static final String WORKER_STARTUP_CONFIG_PATH = "startup.config.path";

    private static final String FIT_WORKER_ENVIRONMENT = "fit.worker.environment";
    private static final String FIT_WORKER_ENVIRONMENT_SEQUENCE = "fit.worker.environmentSequence";
    private static final String FIT_WORKER_STARTUP_TIMEOUT = "fit.worker.startupTimeout";
    private static final String FIT_WORKER_STARTUP_CONFIG_PATH = "fit.worker.startupConfigPath";

    private String environment;
    private String environmentSequence;
    /**
     * The timeout stays a string as read from the environment. No unit or numeric check is applied
     * before it is passed on.
     */
    private String startupTimeout;
    private String startupConfigPath;

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        buildOptionalArg(WORKER_ENVIRONMENT, this.environment).ifPresent(args::add);
        buildOptionalArg(WORKER_ENVIRONMENT_SEQUENCE, this.environmentSequence).ifPresent(args::add);
        buildOptionalArg(WORKER_STARTUP_TIMEOUT, this.startupTimeout).ifPresent(args::add);
        buildOptionalArg(WORKER_STARTUP_CONFIG_PATH, this.startupConfigPath).ifPresent(args::add);
        return args;
    }

    @Override
    public void accept(Environment env) {
        this.environment = getProperty(FIT_WORKER_ENVIRONMENT, env).orElse(this.environment);
        this.environmentSequence = getProperty(FIT_WORKER_ENVIRONMENT_SEQUENCE, env).orElse(this.environmentSequence);
        this.startupTimeout = getProperty(FIT_WORKER_STARTUP_TIMEOUT, env).orElse(this.startupTimeout);
        this.startupConfigPath = getProperty(FIT_WORKER_STARTUP_CONFIG_PATH, env).orElse(this.startupConfigPath);
    }
}
