/*
 * Handles the exact line "stop" by ending the process.
 */
package com.huawei.fitframework.debug.entity;

import com.huawei.fitframework.annotation.Fitable;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * stop命令
 */
@Fitable
public class StopCmd extends CmdBase {
    /**
     * Only the exact word matches, so "stop now" is not matched here.
     */
    private static final Pattern PATTERN = Pattern.compile("stop");
    private static final List<String> NAME_LIST = Collections.singletonList("stop");
    private static final String SUMMARY = "Stop fit server and exit the console";
    private static final String DESCRIPTION = "Stop fit server and exit the console";

    /**
     * 构造函数
     */
    public StopCmd() {
        super(NAME_LIST, SUMMARY, DESCRIPTION);
    }

    @Override
    public Object doCommand(String command) {
        // System.exit(0) does not return normally, so the string below never reaches the console,
        // and the finally block in DefaultDebugger's handler does not run for this command.
        System.exit(0);
        return "SUCCESS";
    }

    @Override
    public List<Pattern> getPatternList() {
        return Collections.singletonList(PATTERN);
    }
}
