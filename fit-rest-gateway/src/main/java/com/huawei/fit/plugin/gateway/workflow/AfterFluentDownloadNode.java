/*
 * Declares the workflow node named "After Fluent Download". Its processing step ignores the input
 * and returns null instead of building an Output.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fitframework.workflow.AbstractConditionalNode;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

/**
 * 表示执行下载完毕之后的流程处理节点。
 *
 */
public class AfterFluentDownloadNode extends AbstractConditionalNode {
    public static final String NAME = "After Fluent Download";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        return null;
    }
}
