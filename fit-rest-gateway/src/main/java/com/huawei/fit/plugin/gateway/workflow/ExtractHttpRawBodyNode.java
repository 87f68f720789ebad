/*
 * Reads the raw request body bytes through HttpRequestExtractor and decodes them into a String. It
 * publishes the result under "httpRawBody", which ExtractParamNode places into its HttpContext.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取Http原始请求体
 */
public class ExtractHttpRawBodyNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract Http Raw Body";

    private final HttpRequestExtractor extractor;

    /**
     * 使用节点的组件提取器构造 {@link ExtractHttpRawBodyNode} 对象。
     *
     * @param extractor 表示节点的组件提取器的 {@link HttpRequestExtractor}。
     */
    public ExtractHttpRawBodyNode(HttpRequestExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        // Always decodes as UTF-8, whatever charset the request declares; the String constructor
        // replaces malformed byte sequences instead of throwing.
        String raw = new String(this.extractor.extractRawBody(request), StandardCharsets.UTF_8);
        // The key must match the "httpRawBody" key that ExtractParamNode reads.
        return Output.builder().put("httpRawBody", raw).build();
    }
}
