/*
 * Base for branching nodes: it gathers every outgoing line number, resolves them through the
 * owning workflow, and picks the target of the first line whose condition accepts the input.
 */
package com.huawei.fitframework.workflow;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 条件节点抽象类
 *
 */
public abstract class AbstractConditionalNode extends AbstractNode implements ConditionalNode {
    private final Set<Integer> lineNos = new HashSet<>();

    @Override
    public void addFollowedLineNo(int lineNo) {
        this.lineNos.add(lineNo);
    }

    @Override
    public Optional<Node> getNextNode(Input input) {
        // When several lines are satisfied, the winner follows HashSet iteration order, not the
        // order in which the lines were added.
        return this.getLines()
                .stream()
                .filter(line -> line.isSatisfied(input))
                .map(Line::getTo)
                .findFirst();
    }

    @Override
    public Output process(Input input) {
        // A null result leaves the merged input unchanged in DefaultWorkflowInstance, because
        // DefaultInput.Builder.putAll ignores null.
        return null;
    }

    @Override
    public List<Line> getLines() {
        List<Line> lines = this.lineNos.stream()
                .map(this.getWorkflow()::getLine)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        return Collections.unmodifiableList(lines);
    }
}
