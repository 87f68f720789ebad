/*
 * Decides which body-extraction node, if any, should read the incoming HTTP request. GET and
 * DELETE requests are never given one. For other methods the Content-Type header is tested in a
 * fixed order (multipart, then JSON, then octet-stream), and the first match sets nextNodeName. An
 * empty Output with no nextNodeName is returned when nothing applies.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractConditionalNode;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import javax.servlet.http.HttpServletRequest;

/**
 * 表示提取请求体之前的流程处理节点。
 *
 */
public class BeforeExtractHttpBodyNode extends AbstractConditionalNode {
    public static final String NAME = "Before Extract Http Body";

    private static final String CONTENT_TYPE_APP_BINARY = "application/octet-stream";
    private static final String CONTENT_TYPE_APP_JSON = "application/json";
    private static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String CONTENT_TYPE_MULTIPART_MIXED = "multipart/mixed";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        HttpMethod requestMethod = HttpMethod.from(request.getMethod());
        // 对于GET和DELETE请求,请求体可能但不推荐包含内容,但通常不被视为有效的请求数据
        if (notContainsBody(requestMethod)) {
            return Output.empty();
        }
        // All Content-Type tests use substring matching, so headers with parameters still match.
        // For example "application/json; charset=UTF-8" routes to the raw-body node.
        if (isMultipart(request)) {
            return Output.builder().put("nextNodeName", "Extract Http Multipart Body").build();
        }
        if (isRaw(request)) {
            return Output.builder().put("nextNodeName", "Extract Http Raw Body").build();
        }
        // The name "Extract Http Binary Body" equals ExtractHttpBinaryBodyNode.NAME, the node that
        // reads the body as bytes.
        if (isBinary(request)) {
            return Output.builder().put("nextNodeName", "Extract Http Binary Body").build();
        }
        // Reached for any other or missing Content-Type, such as text/plain, so no body extraction
        // is scheduled.
        return Output.empty();
    }

    /** 判断该请求方法是否不含请求体 */
    private boolean notContainsBody(HttpMethod requestMethod) {
        return requestMethod == HttpMethod.GET || requestMethod == HttpMethod.DELETE;
    }

    /** 判断该请求是否为 multipart 请求 */
    private boolean isMultipart(HttpServletRequest request) {
        String contentType = request.getContentType();
        return StringUtils.isNotBlank(contentType)
                && (contentType.contains(CONTENT_TYPE_MULTIPART_FORM_DATA)
                || contentType.contains(CONTENT_TYPE_MULTIPART_MIXED));
    }

    /** 判断该请求是否为 raw 请求 */
    private boolean isRaw(HttpServletRequest request) {
        String contentType = request.getContentType();
        // JSON bodies are routed to raw text extraction rather than to the byte-reading node.
        return StringUtils.isNotBlank(contentType) && contentType.contains(CONTENT_TYPE_APP_JSON);
    }

    /** 判断该请求是否为 application/octet-stream 请求 */
    private boolean isBinary(HttpServletRequest request) {
        String contentType = request.getContentType();
        return StringUtils.isNotBlank(contentType) && contentType.contains(CONTENT_TYPE_APP_BINARY);
    }
}
