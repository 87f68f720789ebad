package com.huawei.fitframework.debug.factory;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.debug.Command;

import java.util.List;

/**
 * Debug 指令工厂.
 */
@Genericable
public interface DebugCmdFactory {
    /**
     * 根据输入创建具体的调试指令.
     *
     * @param stringCmd 表示调试指令的字符串.
     * @return 表示调试指令的 {@link Command}.
     */
    Command get(String stringCmd);

    /**
     * 获取系统涉及到的所有命令.
     *
     * @return 表示系统所有命令的集合.
     */
    List<Command> list();
}
