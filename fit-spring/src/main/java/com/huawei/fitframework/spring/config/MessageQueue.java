/*
 * Holds the message queue address. accept overwrites it with fit.matata.messageQueue.address when
 * the environment has that property, and toArgs always returns exactly one argument, built by
 * buildRequiredArg under matata.message-queue.address, rather than an optional one.
 */
package com.huawei.fitframework.spring.config;

import java.util.Collections;
import java.util.List;

import lombok.Data;

import org.springframework.core.env.Environment;

/**
 * 表示 Message Queue 命令的参数配置。
 */
@Data
public class MessageQueue implements CommandBuilder {
    private static final String MATATA_MESSAGE_QUEUE_ADDRESS = "matata.message-queue.address";
    private static final String FIT_MATATA_MESSAGE_QUEUE_ADDRESS = "fit.matata.messageQueue.address";

    private String address;

    @Override
    public List<String> toArgs() {
        return Collections.singletonList(buildRequiredArg(MATATA_MESSAGE_QUEUE_ADDRESS, this.address));
    }

    @Override
    public void accept(Environment env) {
        this.address = getProperty(FIT_MATATA_MESSAGE_QUEUE_ADDRESS, env).orElse(this.address);
    }
}
