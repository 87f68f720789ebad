/*
 * Creates a random UUID string on each run and publishes it as "requestId". FluentDownloadNode
 * requires this value to key its download cache entry and its DownloadRequestV2.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fitframework.core.common.util.UuidUtils;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

/**
 * 初始化请求Id节点。
 */
public class GenerateRequestIdNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Generate RequestId";

    /**
     * 构造 {@link GenerateRequestIdNode} 对象。
     */
    public GenerateRequestIdNode() {}

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        // A fresh id is generated on each call to process.
        String requestId = UuidUtils.randomUuidString();
        return Output.builder().put("requestId", requestId).build();
    }
}
