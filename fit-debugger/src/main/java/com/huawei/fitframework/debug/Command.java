package com.huawei.fitframework.debug;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 调试命令
 */
@Genericable
public interface Command {
    /**
     * 执行命令
     *
     * @param command 命令字符串
     * @return 执行结果
     */
    Object execute(String command);

    /**
     * 获取命令名字列表
     *
     * @return 获取执行命令的名字列表
     */
    List<String> getNameList();

    /**
     * 获取命令解释
     *
     * @return 命令解释文本
     */
    String getSummary();

    /**
     * 获取命令描述
     *
     * @return 命令描述文本
     */
    String getDescription();

    /**
     * 判断是否匹配当前命令
     *
     * @param command 命令字符串
     * @return 是否匹配
     */
    boolean match(String command);
}
