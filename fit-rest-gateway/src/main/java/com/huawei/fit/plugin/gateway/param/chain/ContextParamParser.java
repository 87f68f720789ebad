/*
 * Resolves a group whose root mapping targets CONTEXT by passing only that root mapping and the
 * HTTP context to valueGetter; any further mappings in the group are not read.
 */
package com.huawei.fit.plugin.gateway.param.chain;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;

import java.util.function.BiFunction;

public class ContextParamParser implements ParserChain {
    @Override
    public Object parse(ClassifiedParam classifiedParam,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter) {
        return valueGetter.apply(classifiedParam.getDefault(), context);
    }

    @Override
    public boolean match(ClassifiedParam classifiedParam) {
        return classifiedParam.getDefault().getTo() == ParamTypeEnum.CONTEXT;
    }
}
