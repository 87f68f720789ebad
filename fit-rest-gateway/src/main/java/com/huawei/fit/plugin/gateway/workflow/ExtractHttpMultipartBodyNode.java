/*
 * Workflow activity that takes the servlet request from the "request" input and passes it to
 * HttpRequestExtractor to get its multipart parts. It publishes that list under
 * "httpMultipartBody", where ExtractParamNode picks it up as the parts of its HttpContext.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * 提取Http请求体中的文件和表单数据
 */
public class ExtractHttpMultipartBodyNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract Http Multipart Body";

    /**
     * All multipart parsing is delegated to this extractor; the node only moves data between
     * workflow keys.
     */
    private final HttpRequestExtractor extractor;

    /**
     * 使用节点的组件提取器构造 {@link ExtractHttpMultipartBodyNode} 对象。
     *
     * @param extractor 表示节点的组件提取器的 {@link HttpRequestExtractor}。
     */
    public ExtractHttpMultipartBodyNode(HttpRequestExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        // An earlier step must have placed the servlet request under the key "request".
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        List<Part> multiParts = this.extractor.extractMultiPartBody(request);
        // The key must match the one ExtractParamNode reads with input.get.
        return Output.builder().put("httpMultipartBody", multiParts).build();
    }
}
