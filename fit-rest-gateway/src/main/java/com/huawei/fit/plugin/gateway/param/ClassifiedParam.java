/*
 * Groups request parameter mappings into ClassifiedParam units that the parsers in the chain
 * package turn into argument values. If any mapping lacks an index, classifyParams gives every
 * mapping its own group, numbered by list position. Otherwise, mappings that share an index merge
 * into one group, and each CONTEXT mapping becomes its own group at index -1. The context groups
 * are appended after the indexed ones. Within a group the first mapping is the root that
 * getDefault, getRootKey and getParamType read, and getChildren exposes the rest.
 */
package com.huawei.fit.plugin.gateway.param;

import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.PartParamInfo;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;

@Getter
public class ClassifiedParam {
    /**
     * Index used for context groups. addToIndexGroup rejects negative indexes, so this value never
     * collides with an indexed group.
     */
    private final static int DEFAULT_INDEX = -1;
    private final int index;
    private final List<ParamMapping> params = new ArrayList<>();

    private ClassifiedParam(int index, ParamMapping paramMapping) {
        this.index = index;
        this.params.add(paramMapping);
    }

    public String getFirstKey() {
        return this.params.get(0).getToKey();
    }

    public boolean isJsonComplicatedParam() {
        return this.getDefault().getTo() == ParamTypeEnum.PARAM
                && this.getDefault().getFrom() == HttpParamType.JSON_BODY;
    }

    public ParamTypeEnum getParamType() {
        return this.params.get(0).getTo();
    }

    public ParamMapping getDefault() {
        return this.params.get(0);
    }

    public String getRootKey() {
        return this.params.get(0).getToKey();
    }

    public List<ParamMapping> getChildren() {
        // Returns a subList view of the mappings after the root, so later changes to params show
        // through it; a single-mapping group yields a new empty list.
        return this.params.size() <= 1 ? new ArrayList<>() : this.params.subList(1, this.params.size());
    }

    public boolean isSimpleType() {
        if (this.params.size() > 1) {
            return false;
        }
        // A lone mapping counts as simple only when its target key gives at most one attribute
        // name; DefaultParamParser then returns its value directly without building a map.
        PartParamInfo partParamInfo = new PartParamInfo(this.getDefault().getToKey());
        return partParamInfo.getAttributeNames().size() <= 1;
    }

    public static List<ClassifiedParam> classifyParams(List<ParamMapping> paramMappings) {
        // A single missing index switches the whole list to positional grouping, so mappings in
        // the same list that do have an index lose it.
        if (paramMappings.stream().anyMatch(param -> param.getIndex() == null)) {
            return ClassifiedParam.getSimpleTypeParams(paramMappings);
        }
        List<ClassifiedParam> contexts = new ArrayList<>();
        // The TreeMap keeps indexed groups in ascending index order in the result.
        Map<Integer, ClassifiedParam> paramMap = new TreeMap<>();
        paramMappings.forEach(param -> {
            if (param.getTo() == ParamTypeEnum.CONTEXT) {
                contexts.add(new ClassifiedParam(ClassifiedParam.DEFAULT_INDEX, param));
            } else {
                ClassifiedParam.addToIndexGroup(paramMap, param);
            }
        });
        // Sorting by target key puts a key before any key it prefixes, e.g. p, p.x, p[*].y, so the
        // root mapping becomes the group's first element.
        paramMap.values().forEach(sorted -> sorted.getParams().sort(Comparator.comparing(ParamMapping::getToKey)));
        return CollectionUtils.connect(new ArrayList<>(paramMap.values()), contexts);
    }

    private static List<ClassifiedParam> getSimpleTypeParams(List<ParamMapping> paramMappings) {
        List<ClassifiedParam> simpleParamList = new ArrayList<>();
        int paramIndex = 0;
        for (ParamMapping param : paramMappings) {
            simpleParamList.add(new ClassifiedParam(paramIndex++, param));
        }
        return simpleParamList;
    }

    private static void addToIndexGroup(Map<Integer, ClassifiedParam> paramMap, ParamMapping param) {
        Integer paramIndex = param.getIndex();
        if (paramIndex < 0) {
            throw new IllegalArgumentException(StringUtils.format("Invalid index: {0}, paramMapping: {1}",
                    paramIndex,
                    param));
        }
        ClassifiedParam classified = paramMap.get(paramIndex);
        if (classified == null) {
            classified = new ClassifiedParam(paramIndex, param);
        } else {
            classified.params.add(param);
        }
        paramMap.put(paramIndex, classified);
    }
}
