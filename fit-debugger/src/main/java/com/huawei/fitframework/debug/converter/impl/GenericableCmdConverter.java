/*
 * Turns a command such as "invoke sayHi(Tom)" into an InvokeCmd.Invoke by matching InvokeCmd's
 * method-invoke pattern. It resolves the text before the parentheses through ProxyService's fuzzy
 * lookup and pairs that object with the raw parameter text.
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
 * 直接通过genericable调用
 */
@Fitable
@RequiredArgsConstructor
public class GenericableCmdConverter implements InvokeCmdConverter {
    /**
     * The optional "invoke " prefix is a non-capturing group, so group 1 is always the reference
     * and group 2 the parameters.
     */
    private static final int REFERENCE_GROUP_INDEX = 1;
    private static final int PARAM_GROUP_INDEX = 2;
    private final ProxyService proxyService;

    @Override
    public Optional<InvokeCmd.Invoke> convert(String cmd) {
        // Group 1 is greedy and the whole string must match. So "f(a)(b)" gives reference "f(a)"
        // and params "b", and "invoke sayHi(Tom)" gives reference "sayHi".
        Matcher matcher = this.getPattern().matcher(cmd);
        if (!matcher.matches()) {
            // An empty result lets InvokeCmd go on to the next converter.
            return Optional.empty();
        }
        Object object = this.proxyService.requireByFuzzyInput(matcher.group(REFERENCE_GROUP_INDEX));
        // Left unsplit here; Invoke.execute splits it on commas later.
        String userInputParams = matcher.group(PARAM_GROUP_INDEX);
        return Optional.of(new InvokeCmd.Invoke(object, userInputParams));
    }

    private Pattern getPattern() {
        return InvokeCmd.METHOD_INVOKE_PATTERN;
    }
}
