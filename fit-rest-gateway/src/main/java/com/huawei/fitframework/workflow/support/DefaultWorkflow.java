/*
 * Holds a built workflow, with nodes keyed by name and lines keyed by number. The nested builder
 * registers nodes, numbers each new line and tells the source node that number. Its build hands
 * both maps to the constructor, which points every registered node back to the new workflow.
 * Running happens in DefaultWorkflowInstance, which starts at the Start node and moves along lines
 * looked up here by number.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Line;
import com.huawei.fitframework.workflow.Node;
import com.huawei.fitframework.workflow.Start;
import com.huawei.fitframework.workflow.Workflow;
import com.huawei.fitframework.workflow.WorkflowInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

/**
 * 定义工作流类来描述各任务之间的关系和逻辑。
 *
 */
@Slf4j
public class DefaultWorkflow implements Workflow {
    private final String name;
    private final Map<String, Node> nodeNameNodeMappings;
    private final Map<Integer, Line> lineNoLineMappings;

    private DefaultWorkflow(String name,
            Map<String, Node> nodeNameNodeMappings,
            Map<Integer, Line> lineNoLineMappings) {
        this.name = Validation.notBlank(name, "No workflow name.");
        this.nodeNameNodeMappings = nodeNameNodeMappings;
        this.lineNoLineMappings = lineNoLineMappings;
        // Nodes resolve their lines through getWorkflow, so this wiring must happen before any
        // node's getNextNode or getLines is called.
        this.nodeNameNodeMappings.values().forEach(node -> node.setWorkflow(this));
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public WorkflowInstance create() {
        return new DefaultWorkflowInstance(this);
    }

    @Override
    public Optional<Node> getStartNode() {
        // Start nodes are recognized by the Start marker type, not by name; if there are several,
        // the pick follows HashMap iteration.
        return this.nodeNameNodeMappings.values()
                .stream()
                .filter(Objects::nonNull)
                .filter(node -> Start.class.isAssignableFrom(node.getClass()))
                .findFirst();
    }

    @Override
    public Optional<Node> getNode(String nodeName) {
        return Optional.ofNullable(this.nodeNameNodeMappings.get(nodeName));
    }

    @Override
    public Optional<Line> getLine(int no) {
        return Optional.ofNullable(this.lineNoLineMappings.get(no));
    }

    /**
     * Builder class for constructing {@link Workflow} implementation.
     */
    public static final class Builder implements Workflow.Builder {
        private String name;
        private final Map<String, Node> nodeNameNodeMappings = new HashMap<>();
        private final Map<Integer, Line> lineNoLineMappings = new HashMap<>();
        /**
         * Maps a source node name to the target names it already has a line to, so each pair gets
         * at most one line.
         */
        private final Map<String, Set<String>> existLines = new HashMap<>();

        @Override
        public Workflow.Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Workflow.Builder addNode(Node node) {
            if (node == null) {
                return this;
            }
            // Re-adding the same instance is allowed; a different node under a name already taken
            // throws IllegalStateException.
            this.checkNode(node);
            this.nodeNameNodeMappings.put(node.getName(), node);
            return this;
        }

        private void checkNode(Node node) {
            Node existNode = this.nodeNameNodeMappings.get(node.getName());
            if (existNode == null) {
                return;
            }
            if (existNode == node) {
                return;
            }
            throw new IllegalStateException(StringUtils.format(
                    "Check node failed: it has been exist. [nodeName={0}]",
                    node.getName()));
        }

        @Override
        public Workflow.Builder addNodes(List<Node> nodes) {
            if (CollectionUtils.isEmpty(nodes)) {
                return this;
            }
            nodes.forEach(this::addNode);
            return this;
        }

        @Override
        public Workflow.Builder addLine(Node fromNode, Node toNode) {
            this.addLine(fromNode, toNode, input -> true);
            return this;
        }

        @Override
        public Workflow.Builder addLine(Node fromNode, Node toNode, Predicate<Input> condition) {
            // Null arguments are ignored without error.
            if (fromNode == null || toNode == null || condition == null) {
                return this;
            }
            // Endpoints are registered here, so callers need not add them first. This runs before
            // the duplicate check, so a name clash throws even for a repeated pair.
            this.addNode(fromNode);
            this.addNode(toNode);
            // A repeated pair is dropped even if its condition differs, so the first condition is
            // kept.
            if (this.isLineExist(fromNode.getName(), toNode.getName())) {
                return this;
            }
            this.addLineRel(fromNode, toNode, condition);
            return this;
        }

        private boolean isLineExist(String fromNodeName, String toNodeName) {
            Set<String> toNodeNames = this.existLines.get(fromNodeName);
            if (CollectionUtils.isEmpty(toNodeNames)) {
                return false;
            }
            return toNodeNames.contains(toNodeName);
        }

        private void addLineRel(Node fromNode, Node toNode, Predicate<Input> condition) {
            int currentLineNo = this.lineNoLineMappings.size() + 1;
            Line line = Line.builder()
                    .no(currentLineNo)
                    .from(fromNode)
                    .to(toNode)
                    .isSatisfied(condition)
                    .build();
            this.lineNoLineMappings.put(currentLineNo, line);
            // An activity keeps only the latest number, so a second line from it replaces the
            // first as its exit; a conditional node keeps them all.
            fromNode.addFollowedLineNo(currentLineNo);
            Set<String> toNodeNames = this.existLines.computeIfAbsent(fromNode.getName(), key -> new HashSet<>());
            toNodeNames.add(toNode.getName());
        }

        @Override
        public Workflow build() {
            return new DefaultWorkflow(this.name, this.nodeNameNodeMappings, this.lineNoLineMappings);
        }
    }
}
