/*
 * Describes a workflow graph of named nodes joined by numbered lines: builder() gives a
 * DefaultWorkflow.Builder, create() yields a runnable instance, and nodes find their outgoing
 * lines through getLine.
 */
package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.support.DefaultWorkflow;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * 表示编排动作。
 *
 */
public interface Workflow {
    static Builder builder() {
        return new DefaultWorkflow.Builder();
    }

    String getName();

    WorkflowInstance create();

    Optional<Node> getStartNode();

    Optional<Node> getNode(String nodeName);

    /**
     * Returns empty for an unknown number.
     */
    Optional<Line> getLine(int no);

    interface Builder {
        Builder name(String name);

        Builder addNode(Node node);

        Builder addNodes(List<Node> nodes);

        Builder addLine(Node fromNode, Node toNode);

        Builder addLine(Node fromNode, Node toNode, Predicate<Input> condition);

        Workflow build();
    }
}
