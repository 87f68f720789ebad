/*
 * Combines the registry and message queue settings into one argument list, registry arguments
 * first. accept creates whichever part is null and then lets each part read the environment
 * itself, so after accept both parts always contribute arguments.
 */
package com.huawei.fitframework.spring.config;

import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import org.springframework.core.env.Environment;

/**
 * 表示 Matata 命令的参数配置。
 */
@Data
public class Matata implements CommandBuilder {
    private Registry registry;
    private MessageQueue messageQueue;

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        // A null part is skipped rather than failing, so calling toArgs before accept returns only
        // the parts set through the setters.
        Optional.ofNullable(this.registry).map(Registry::toArgs).ifPresent(args::addAll);
        Optional.ofNullable(this.messageQueue).map(MessageQueue::toArgs).ifPresent(args::addAll);
        return args;
    }

    @Override
    public void accept(Environment env) {
        this.registry = ObjectUtils.getIfNull(this.registry, Registry::new);
        this.messageQueue = ObjectUtils.getIfNull(this.messageQueue, MessageQueue::new);

        this.registry.accept(env);
        this.messageQueue.accept(env);
    }
}
