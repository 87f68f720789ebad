/*
 * Runs a workflow once, starting at the Start node. It processes each node, merges that node's
 * output into the running input and asks the node for its next node with the merged input, until
 * it reaches a Stop node, whose output is returned. Each intermediate node goes through validate,
 * before, process or error, and after.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Node;
import com.huawei.fitframework.workflow.Output;
import com.huawei.fitframework.workflow.Stop;
import com.huawei.fitframework.workflow.Workflow;
import com.huawei.fitframework.workflow.WorkflowInstance;
import com.huawei.fitframework.workflow.exception.WorkflowException;

import lombok.extern.slf4j.Slf4j;

/**
 * 定义默认编排实例类，用来执行编排。
 *
 */
@Slf4j
public class DefaultWorkflowInstance implements WorkflowInstance {
    private final Workflow workflow;

    DefaultWorkflowInstance(Workflow workflow) {
        this.workflow = workflow;
    }

    @Override
    public Output start(Input input) {
        Node cur = this.getWorkflow()
                .getStartNode()
                .orElseThrow(() -> new IllegalStateException(StringUtils.format("No start node. [workflow={0}]",
                        this.workflow.getName())));

        Input in = input;
        // The loop ends either at a Stop node or when no outgoing line accepts the input, which
        // the check below turns into IllegalStateException.
        while (cur != null && !this.isStopNode(cur)) {
            Output out = this.processCurrentNode(cur, in);
            in = Input.builder(in).putAll(out).build();
            cur = cur.getNextNode(in).orElse(null);
        }

        Validation.notNull(cur, () -> new IllegalStateException(StringUtils.format("No stop node. [workflow={0}]",
                this.workflow.getName())));
        // The Stop node gets neither validate, before nor after.
        return cur.process(in);
    }

    private boolean isStopNode(Node node) {
        return Stop.class.isAssignableFrom(node.getClass());
    }

    private Output processCurrentNode(Node cur, Input in) {
        Output out = null;
        // This call sits outside the try, so a validation failure skips after.
        cur.validate(in);
        try {
            try {
                cur.before(in);
            } catch (WorkflowException e) {
                log.debug("Execute before step error, skip. [node={}, exception={}, message={}]",
                        cur.getName(),
                        e.getClass().getSimpleName(),
                        e.getMessage());
            }

            try {
                out = cur.process(in);
            } catch (WorkflowException e) {
                // Only WorkflowException goes to error; other exceptions propagate once after has
                // run with a null output.
                out = cur.error(in, e);
            }
        } finally {
            try {
                // This runs even when process threw, so out may be null here.
                cur.after(in, out);
            } catch (WorkflowException e) {
                log.debug("Execute after step error, skip. [node={}, exception={}, message={}]",
                        cur.getName(),
                        e.getClass().getSimpleName(),
                        e.getMessage());
            }
        }
        return out;
    }

    @Override
    public Workflow getWorkflow() {
        return this.workflow;
    }
}
