/*
 * Immutable connection between two nodes that carries its number and a condition predicate. The
 * nested builder only collects the fields; the private constructor validates them all at build
 * time, so an incomplete builder fails on build rather than on use.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Line;
import com.huawei.fitframework.workflow.Node;

import java.util.function.Predicate;

/**
 * 定义线路类来描述任务流节点之间的关系。
 *
 */
public class DefaultLine implements Line {
    private final int no;
    private final Node from;
    private final Node to;
    private final Predicate<Input> condition;

    private DefaultLine(int no, Node from, Node to, Predicate<Input> condition) {
        // DefaultWorkflow.Builder numbers lines from 1, so a builder on which no(...) was never
        // called passes the int default 0 here.
        this.no = Validation.greaterThan(no, 0, "Line no is less than 1. [no={0}]", no);
        this.from = Validation.notNull(from, "From node is null. [no={0}]", this.no);
        this.to = Validation.notNull(to, "To node is null. [no={0}]", this.no);
        // DefaultWorkflow.Builder supplies input -> true when no condition is given, so an
        // unconditional line still reaches this check with a predicate.
        this.condition = Validation.notNull(condition, "No line condition. [no={0}]", this.no);
    }

    @Override
    public boolean isSatisfied(Input input) {
        // Evaluated against the merged input that DefaultWorkflowInstance builds after the current
        // node has run.
        return this.condition.test(input);
    }

    @Override
    public int getNo() {
        return this.no;
    }

    @Override
    public Node getFrom() {
        return this.from;
    }

    @Override
    public Node getTo() {
        return this.to;
    }

    /**
     * 定义了 {@link DefaultLine} 对象的构建者。
     *
     */
    public static final class Builder implements Line.Builder {
        private int no;
        private Node from;
        private Node to;
        private Predicate<Input> condition;

        @Override
        public Line.Builder no(int no) {
            this.no = no;
            return this;
        }

        @Override
        public Line.Builder from(Node fromNode) {
            this.from = fromNode;
            return this;
        }

        @Override
        public Line.Builder to(Node toNode) {
            this.to = toNode;
            return this;
        }

        @Override
        public Line.Builder isSatisfied(Predicate<Input> condition) {
            this.condition = condition;
            return this;
        }

        @Override
        public Line build() {
            return new DefaultLine(this.no, this.from, this.to, this.condition);
        }
    }
}
