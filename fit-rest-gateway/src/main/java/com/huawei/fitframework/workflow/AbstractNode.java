/*
 * Base for workflow nodes: it keeps the owning workflow set through setWorkflow and makes
 * validate, before and after no-ops, so subclasses override only the hooks they need.
 */
package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.exception.WorkflowException;

/**
 * 为 {@link Node} 提供公共实现。
 *
 */
public abstract class AbstractNode implements Node {
    /**
     * Null until setWorkflow is called.
     */
    private Workflow workflow;

    @Override
    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    @Override
    public Workflow getWorkflow() {
        return this.workflow;
    }

    @Override
    public void validate(Input input) {}

    @Override
    public void before(Input input) {}

    @Override
    public void after(Input input, Output output) {}

    /**
     * 默认不处理错误，将异常继续抛给编排的调用方。
     */
    @Override
    public Output error(Input input, WorkflowException exception) {
        throw exception;
    }
}
