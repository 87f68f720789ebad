/*
 * Contract for one step of ParamParserChain: match decides whether a group is handled, and parse
 * turns it into a value using the caller's valueGetter.
 */
package com.huawei.fit.plugin.gateway.param.chain;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;

import java.util.function.BiFunction;

public interface ParserChain {
    Object parse(ClassifiedParam classifiedParam,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter);

    boolean match(ClassifiedParam classifiedParam);
}
