/*
 * Reads the request body as bytes through HttpRequestExtractor and publishes it as
 * "httpBinaryBody". ExtractContextNode reads that key into HttpContext.binaryBody, and
 * BeforeExtractHttpBodyNode routes octet-stream requests here by this node's NAME.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import javax.servlet.http.HttpServletRequest;

/**
 * 表示提取 binary 类型的请求体内容的流程处理节点。
 *
 */
public class ExtractHttpBinaryBodyNode extends AbstractActivity {
    public static final String NAME = "Extract Http Binary Body";
    private final HttpRequestExtractor extractor;

    public ExtractHttpBinaryBodyNode(HttpRequestExtractor extractor) {this.extractor = extractor;}

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        // Only the request is needed; no other input key is consulted.
        byte[] binary = this.extractor.extractRawBody(request);
        return Output.builder().put("httpBinaryBody", binary).build();
    }
}
