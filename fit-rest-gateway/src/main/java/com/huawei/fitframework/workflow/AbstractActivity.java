/*
 * Base for nodes with a single exit: it keeps one outgoing line number, resolves it through the
 * owning workflow, and follows it only when that line's condition accepts the input.
 */
package com.huawei.fitframework.workflow;

import java.util.Optional;

/**
 * Activity节点抽象类
 *
 */
public abstract class AbstractActivity extends AbstractNode implements Activity {
    private int followedLineNo;

    @Override
    public void addFollowedLineNo(int lineNo) {
        this.followedLineNo = lineNo;
    }

    @Override
    public Optional<Node> getNextNode(Input input) {
        return this.getLine()
                .filter(line -> line.isSatisfied(input))
                .map(Line::getTo);
    }

    @Override
    public Optional<Line> getLine() {
        return this.getWorkflow().getLine(this.followedLineNo);
    }
}
