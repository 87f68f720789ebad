/*
 * Entry node found by DefaultWorkflow.getStartNode through the Start marker; processing copies the
 * whole input into the output, so the merged input is unchanged.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;
import com.huawei.fitframework.workflow.Start;

/**
 * 开始节点的默认实现。
 *
 */
public class DefaultStartNode extends AbstractActivity implements Start {
    public static final String NAME = "Start";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        return Output.builder(input).build();
    }
}
