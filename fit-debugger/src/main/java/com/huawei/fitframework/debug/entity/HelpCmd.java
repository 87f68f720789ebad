/*
 * Answers help requests for the debug console. "help" or "h" lists every command that
 * DebugCmdFactory returns, one per line, as padded names followed by the summary. "man <name>"
 * looks the name up through the same factory and returns that command's description.
 */
package com.huawei.fitframework.debug.entity;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.debug.Command;
import com.huawei.fitframework.debug.factory.DebugCmdFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * help命令
 */
@Fitable
public class HelpCmd extends CmdBase {
    private static final Pattern MAN_PATTERN = Pattern.compile("man (.*)");
    /**
     * The whole line must match, so "help me" is not taken here, and "man" with no name matches
     * neither pattern.
     */
    private static final Pattern HELP_PATTERN = Pattern.compile("help|h");
    private static final List<String> NAME_LIST = Arrays.asList("help", "h", "man");
    private static final String SUMMARY = "Show all fit debug command";
    private static final String DESCRIPTION = "help: Show all fit debug command"
            + System.lineSeparator()
            + "man $param: to show specified command";
    private final DebugCmdFactory debugCmdFactory;

    /**
     * 构造函数
     */
    public HelpCmd(@Fit final DebugCmdFactory debugCmdFactory) {
        super(NAME_LIST, SUMMARY, DESCRIPTION);
        this.debugCmdFactory = debugCmdFactory;
    }

    @Override
    public Object doCommand(String command) {
        Matcher matcher = MAN_PATTERN.matcher(command);
        if (matcher.matches()) {
            // The captured text is routed like a typed line, so "man invoke" reaches InvokeCmd.
            // "man invoke -h" never gets here, because CmdBase returns HelpCmd's own description
            // first.
            return this.debugCmdFactory.get(matcher.group(1)).getDescription();
        } else {
            return this.debugCmdFactory.list().stream()
                    .map(HelpVo::getHelpVo)
                    .map(HelpVo::toString)
                    .collect(Collectors.joining(System.lineSeparator()));
        }
    }

    @Override
    public List<Pattern> getPatternList() {
        return Arrays.asList(MAN_PATTERN, HELP_PATTERN);
    }

    /**
     * help命令返回的Vo
     */
    @Getter
    @AllArgsConstructor
    private static class HelpVo {
        /**
         * Left-aligns the joined names in 15 columns: "help,h,man" has 10 characters and gets 5
         * spaces before the summary. Longer name lists are not cut, so the summary follows them
         * directly.
         */
        private static final String NAME_COLUMN_FORMATTER = "%1$-15s";
        List<String> nameList;
        String summary;
        String description;

        @Override
        public String toString() {
            String names = StringUtils.join(',', this.getNameList());
            return String.format(Locale.ROOT, NAME_COLUMN_FORMATTER, names) + this.getSummary();
        }

        public static HelpVo getHelpVo(Command command) {
            return new HelpVo(command.getNameList(), command.getSummary(),
                    command.getDescription());
        }
    }
}
