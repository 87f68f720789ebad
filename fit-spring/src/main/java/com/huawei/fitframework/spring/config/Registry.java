/*
 * Holds registry host, port and protocol read from the fit.matata.registry properties and turns
 * them into three matata.registry arguments. accept sets each field separately and keeps the old
 * value for any property the environment lacks. toArgs builds all three with buildRequiredArg,
 * always in host, port, protocol order.
 */
package com.huawei.fitframework.spring.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.core.env.Environment;

/**
 * 表示 Registry 命令的参数配置。
 */
@Data
public class Registry implements CommandBuilder {
    private static final String MATATA_REGISTRY_HOST = "matata.registry.host";
    private static final String MATATA_REGISTRY_PORT = "matata.registry.port";
    private static final String MATATA_REGISTRY_PROTOCOL = "matata.registry.protocol";

    private static final String FIT_MATATA_REGISTRY_HOST = "fit.matata.registry.host";
    private static final String FIT_MATATA_REGISTRY_PORT = "fit.matata.registry.port";
    private static final String FIT_MATATA_REGISTRY_PROTOCOL = "fit.matata.registry.protocol";

    private String host;
    /**
     * The port stays a string exactly as read from the environment and is passed on with no
     * parsing or range check.
     */
    private String port;
    private String protocol;

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        args.add(buildRequiredArg(MATATA_REGISTRY_HOST, this.host));
        args.add(buildRequiredArg(MATATA_REGISTRY_PORT, this.port));
        args.add(buildRequiredArg(MATATA_REGISTRY_PROTOCOL, this.protocol));
        return args;
    }

    @Override
    public void accept(Environment env) {
        this.host = getProperty(FIT_MATATA_REGISTRY_HOST, env).orElse(this.host);
        this.port = getProperty(FIT_MATATA_REGISTRY_PORT, env).orElse(this.port);
        this.protocol = getProperty(FIT_MATATA_REGISTRY_PROTOCOL, env).orElse(this.protocol);
    }
}
