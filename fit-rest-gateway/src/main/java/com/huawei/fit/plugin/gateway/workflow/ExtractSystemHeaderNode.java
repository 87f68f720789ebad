/*
 * Collects every request header named by a FitHttpHeader constant into a map, rejecting any value
 * longer than the configured limit. It publishes the map as "systemHeader", along with URL-decoded
 * alias and workerId values and a numeric retry count. ExtractTimeoutNode looks up the execution
 * timeout in that map, and FluentDownloadNode reads alias, workerId and retry.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.enums.FitHttpHeader;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.UrlUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 提取系统级Header节点
 */
public class ExtractSystemHeaderNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract System Headers";

    /**
     * Limit on a single header value's length in chars, applied to each FitHttpHeader separately.
     */
    private final int maxSystemHeaderLength;

    /**
     * 使用Header值的最大长度配置构造 {@link ExtractSystemHeaderNode} 对象。
     *
     * @param maxSystemHeaderLength 表示Header值最大长度配置的 {@code int}。
     */
    public ExtractSystemHeaderNode(int maxSystemHeaderLength) {
        this.maxSystemHeaderLength = maxSystemHeaderLength;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        Map<String, String> fitHeaderMap = new HashMap<>();
        for (FitHttpHeader headerKey : FitHttpHeader.values()) {
            String headerCode = headerKey.getCode();
            String headerValue = request.getHeader(headerCode);
            // Absent headers are left out of the map rather than stored, so a containsKey check
            // downstream means the client sent that header.
            if (headerValue != null) {
                // A value exactly at the limit is accepted; only longer values fail.
                Validation.lessThanOrEquals(headerValue.length(),
                        this.maxSystemHeaderLength,
                        "Header is too long. [header={0}]",
                        headerCode);
                fitHeaderMap.put(headerCode, headerValue);
            }
        }
        // Missing or blank values skip decoding and pass through unchanged, so alias and workerId
        // may be null or blank.
        String alias = decode(fitHeaderMap.get(FitHttpHeader.ALIAS.getCode()));
        String workerId = decode(fitHeaderMap.get(FitHttpHeader.WORKER_ID.getCode()));
        // A missing retry header defaults to 0; a non-numeric value makes Long.parseLong throw,
        // and this method does not catch it.
        long retry = Long.parseLong(fitHeaderMap.getOrDefault(FitHttpHeader.RETRY.getCode(), "0"));
        return Output.builder()
                .put("systemHeader", fitHeaderMap)
                .put("alias", alias)
                .put("workerId", workerId)
                .put("retry", retry)
                .build();
    }

    private static String decode(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        return UrlUtils.decode(value);
    }
}
