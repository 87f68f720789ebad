/*
 * Turns an invoke line that carries an alias option into a target object plus its raw argument
 * text. The line is matched against InvokeCmd's alias pattern. On a full match, the reference and
 * alias text go to ProxyService to resolve the object. On no match, the empty result lets another
 * converter try.
 */
package com.huawei.fitframework.debug.converter.impl;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.debug.converter.InvokeCmdConverter;
import com.huawei.fitframework.debug.entity.InvokeCmd;
import com.huawei.fitframework.debug.service.ProxyService;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

/**
 * 通过genericable和别名去调用
 */
@Fitable
@RequiredArgsConstructor
public class GenericableAliasCmdConverter implements InvokeCmdConverter {
    /**
     * The indices count past the optional non-capturing "invoke " prefix: "gcd(9, 3) -a fast"
     * gives 1 "gcd", 2 "9, 3", 3 "a" (not read) and 4 "fast".
     */
    private static final int REFERENCE_GROUP_INDEX = 1;
    private static final int PARAM_GROUP_INDEX = 2;
    private static final int ALIAS_GROUP_INDEX = 4;
    private final ProxyService proxyService;

    @Override
    public Optional<InvokeCmd.Invoke> convert(String cmd) {
        Matcher matcher = this.getPattern().matcher(cmd);
        if (!matcher.matches()) {
            return Optional.empty();
        }
        String params = matcher.group(PARAM_GROUP_INDEX);
        String alias = matcher.group(ALIAS_GROUP_INDEX);
        String fuzzyGeneric = matcher.group(REFERENCE_GROUP_INDEX);
        Object object = this.proxyService.requireByFuzzyInput(fuzzyGeneric, alias);
        return Optional.of(new InvokeCmd.Invoke(object, params));
    }

    private Pattern getPattern() {
        return InvokeCmd.METHOD_INVOKE_ALIAS_PATTERN;
    }
}
