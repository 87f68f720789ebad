/*
 * Resolves a typed debug command string to a Command by asking every Command registered in the
 * broker whether it matches.
 */
package com.huawei.fitframework.debug.factory.impl;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.debug.Command;
import com.huawei.fitframework.debug.exception.FitDebugException;
import com.huawei.fitframework.debug.factory.DebugCmdFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * 描述：{@link DebugCmdFactory} 实现类.
 */
@Fitable
@RequiredArgsConstructor
public class DebugCmdFactoryImpl implements DebugCmdFactory {
    private final BrokerClient brokerClient;

    @Override
    public Command get(String stringCmd) {
        // The candidate list is rebuilt from the broker on each call. When none match, including
        // when none are registered, the shared UNKNOWN_CMD is thrown; if several match, findAny
        // leaves the choice open.
        return this.list().stream().filter(command -> command.match(stringCmd)).findAny()
                .orElseThrow(() -> FitDebugException.UNKNOWN_CMD);
    }

    @Override
    public List<Command> list() {
        // Every value registered for Command in the broker is listed.
        return new ArrayList<>(this.brokerClient.list(Command.class).values());
    }
}
