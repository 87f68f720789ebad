/*
 * Shared base for debug commands: it holds the names, summary and description, answers a help flag
 * with the description, and otherwise passes the line to the subclass.
 */
package com.huawei.fitframework.debug.entity;

import com.huawei.fitframework.debug.Command;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 命令的基类
 */
@Getter
@AllArgsConstructor
public abstract class CmdBase implements Command {
    /**
     * Needs a space before the flag, so "invoke -h" and "invoke --help" match but a bare "-h" does
     * not. The check runs before doCommand, so execute("stop -h") returns text instead of exiting.
     */
    private static final Pattern HELP_PATTERN = Pattern.compile("(.*) (-|--)(help|h)");
    private final List<String> nameList;
    private final String summary;
    private final String description;

    @Override
    public final Object execute(String command) {
        Matcher matcher = HELP_PATTERN.matcher(command);
        if (matcher.matches()) {
            return this.getDescription();
        }
        return this.doCommand(command);
    }

    @Override
    public boolean match(String stringCmd) {
        // The line must match one pattern entirely; a matching prefix is not enough.
        return this.getPatternList().stream().anyMatch(e -> e.matcher(stringCmd).matches());
    }

    abstract List<Pattern> getPatternList();

    abstract Object doCommand(String command);
}
