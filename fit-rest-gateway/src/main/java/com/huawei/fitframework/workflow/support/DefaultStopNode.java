/*
 * Terminal node recognized through the Stop marker; DefaultWorkflowInstance calls its process
 * directly, and its copy of the accumulated input becomes the workflow's final output.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;
import com.huawei.fitframework.workflow.Stop;

/**
 * 结束节点的默认实现。
 *
 */
public class DefaultStopNode extends AbstractActivity implements Stop {
    public static final String NAME = "Stop";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        return Output.builder(input).build();
    }
}
