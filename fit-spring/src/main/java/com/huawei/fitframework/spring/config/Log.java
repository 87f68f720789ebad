/*
 * Turns the log config file setting into a launch argument. accept overwrites the field with the
 * fit.log.config-file property when the environment has it, and toArgs emits the value under
 * framework.log.config-file only when buildOptionalArg yields one.
 */
package com.huawei.fitframework.spring.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.core.env.Environment;

/**
 * 表示 Log 命令的参数配置。
 */
@Data
public class Log implements CommandBuilder {
    private static final String LOG_CONFIG_FILE = "framework.log.config-file";
    private static final String FIT_LOG_CONFIG_FILE = "fit.log.config-file";

    private String configFile;

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        buildOptionalArg(LOG_CONFIG_FILE, this.configFile).ifPresent(args::add);
        return args;
    }

    @Override
    public void accept(Environment env) {
        // A missing property keeps the current value, so a value set earlier through the setter
        // survives.
        this.configFile = getProperty(FIT_LOG_CONFIG_FILE, env).orElse(this.configFile);
    }
}
