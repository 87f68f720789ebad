/*
 * Splits a dot-separated attribute path into its non-blank segments and exposes the last one.
 */
package com.huawei.fit.plugin.gateway.entity;

import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * 参数通路解析
 *
 */
public class PartParamInfo {
    private static final char ATTR_SEPARATOR = '.';

    @Getter
    private final List<String> attributeNames;

    public PartParamInfo(String param) {
        // A null path gives an empty list; blank segments are filtered out, so "a..b" keeps only a
        // and b.
        attributeNames = Optional.ofNullable(param)
                .map(key -> StringUtils.splitToList(key, ATTR_SEPARATOR)
                        .stream()
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toList()))
                .orElse(new ArrayList<>());
    }

    public String getLastAttribute() {
        // Returns an empty string when no segment remains, e.g. for a null or all-blank path.
        return CollectionUtils.isNotEmpty(attributeNames) ? attributeNames.get(attributeNames.size() - 1) : "";
    }
}
