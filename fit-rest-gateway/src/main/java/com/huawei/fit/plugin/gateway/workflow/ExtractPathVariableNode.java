/*
 * Matches the request URI against the RestMapping's URI pattern segment by segment and publishes a
 * map from variable names to URL-decoded values as "pathVariables". Both strings are split on '/'
 * and blank segments are dropped. Segments are then paired by position, and
 * UriUtils.extractPathVariableName decides which pattern segments name a variable. A pattern
 * without a leading '/' or a segment-count mismatch raises InvalidPathPatternException.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.exception.InvalidPathPatternException;
import com.huawei.fit.plugin.gateway.utils.UriUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.UrlUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * 提取路径变量
 */
public class ExtractPathVariableNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract Path Variables";

    private static final char PATH_SEPARATOR = '/';

    /**
     * 构造 {@link ExtractPathVariableNode} 对象。
     */
    public ExtractPathVariableNode() {}

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        // getRequestURI returns the path without the query string and without percent-decoding.
        Map<String, String> pathVariables = extractPathVariables(restMapping.getUri(), request.getRequestURI());
        return Output.builder().put("pathVariables", pathVariables).build();
    }

    private Map<String, String> extractPathVariables(String pattern, String uri) {
        Validation.isTrue(pattern.startsWith(String.valueOf(PATH_SEPARATOR)),
                () -> new InvalidPathPatternException(StringUtils.format(
                        "No first '{0}' in path pattern. [uri={1}]",
                        PATH_SEPARATOR,
                        pattern)));
        // Dropping blank segments means leading, trailing and doubled slashes do not matter, so
        // "/a//b/" splits the same as "/a/b".
        List<String> patternFragments = StringUtils.splitToList(pattern, PATH_SEPARATOR)
                .stream()
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        List<String> uriFragments = StringUtils.splitToList(uri, PATH_SEPARATOR)
                .stream()
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        // Only the segment counts are compared here; literal segments are not checked against the
        // URI.
        Validation.isTrue(patternFragments.size() == uriFragments.size(),
                () -> new InvalidPathPatternException(StringUtils.format(
                        "Path pattern and uri are not match. [pattern={0}, uri={1}]",
                        pattern,
                        uri)));
        Map<String, String> pathVariableMap = new HashMap<>();
        for (int i = 0; i < patternFragments.size(); i++) {
            String patternFragment = patternFragments.get(i);
            // Decoding after the split keeps an encoded "%2F" inside a value from adding a
            // segment; for example, "a%20b" is stored as "a b".
            String uriFragment = UrlUtils.decode(uriFragments.get(i));
            // Segments that are not variables are skipped, and a repeated variable name keeps the
            // later segment's value.
            UriUtils.extractPathVariableName(patternFragment)
                    .ifPresent(pathVariable -> pathVariableMap.put(pathVariable, uriFragment));
        }
        return pathVariableMap;
    }
}
