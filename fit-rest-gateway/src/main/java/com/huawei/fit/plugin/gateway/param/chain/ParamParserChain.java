/*
 * Chooses how a ClassifiedParam becomes an argument value. The group goes to the first registered
 * parser whose match accepts it, and that parser's result is returned. If no parser matches, an
 * error is logged and null is returned.
 */
package com.huawei.fit.plugin.gateway.param.chain;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ParamParserChain {
    private static final List<ParserChain> CHAINS = new ArrayList<>();

    static {
        // Order matters: DefaultParamParser matches every group, so the specific parsers must be
        // registered before it.
        CHAINS.add(new ContextParamParser());
        CHAINS.add(new JsonBodyParamParser());
        CHAINS.add(new DefaultParamParser());
    }

    public static Object doParse(ClassifiedParam classifiedParam,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter) {
        return CHAINS.stream()
                .filter(parser -> parser.match(classifiedParam))
                .findFirst()
                .map(parser -> parser.parse(classifiedParam, context, valueGetter))
                .orElseGet(() -> {
                    log.error(StringUtils.format("Cannot resolve param, null will return: {0}", classifiedParam));
                    return null;
                });
    }
}
