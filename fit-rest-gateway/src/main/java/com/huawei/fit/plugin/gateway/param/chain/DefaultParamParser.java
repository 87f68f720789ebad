/*
 * Fallback parser that accepts every group, which is why ParamParserChain tries it last. A simple
 * group returns the root mapping's value, and any other group becomes a nested map keyed by each
 * mapping's attribute path.
 */
package com.huawei.fit.plugin.gateway.param.chain;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.PartParamInfo;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class DefaultParamParser implements ParserChain {
    @Override
    public Object parse(ClassifiedParam classified,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter) {
        if (classified.isSimpleType()) {
            return valueGetter.apply(classified.getDefault(), context);
        }
        Map<String, Object> root = new HashMap<>();
        Map<String, Object> map;
        for (int i = 0; i < classified.getParams().size(); i++) {
            map = root;
            ParamMapping current = classified.getParams().get(i);
            PartParamInfo partParamInfo = new PartParamInfo(current.getToKey());
            int maxIndex = partParamInfo.getAttributeNames().size() - 1;
            // Starts at 1 to skip the root attribute and stops before the last one. For attributes
            // [p, a, b] the root becomes {a: {b: value}}, while a one-attribute key stores its
            // value straight into the root.
            for (int j = 1; j < maxIndex; j++) {
                String attr = partParamInfo.getAttributeNames().get(j);
                map = (Map<String, Object>) map.computeIfAbsent(attr, key -> new HashMap<>());
            }
            map.put(partParamInfo.getAttributeNames().get(maxIndex), valueGetter.apply(current, context));
        }
        return root;
    }

    @Override
    public boolean match(ClassifiedParam classifiedParam) {
        return true;
    }
}
