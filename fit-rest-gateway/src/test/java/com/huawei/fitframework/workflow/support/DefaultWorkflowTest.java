/*
 * Tests build workflows with Workflow.builder() from a start node and a stop node shared by each
 * test, plus fresh activities or conditional nodes. They check line numbering through getLine and
 * full runs through create().start(input). The cases cover duplicate and null lines, which line an
 * activity or a conditional node follows, and how data and WorkflowException errors reach the
 * final output.
 */
package com.huawei.fitframework.workflow.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.AbstractConditionalNode;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Node;
import com.huawei.fitframework.workflow.Output;
import com.huawei.fitframework.workflow.Workflow;
import com.huawei.fitframework.workflow.exception.WorkflowException;

import org.junit.jupiter.api.Test;

import java.util.Objects;
import java.util.function.Function;

/**
 * 为编排的线路规则提供测试：线路的编号和去重、节点如何选择下一条线路，以及实例如何传递数据、结束和处理错误。
 */
class DefaultWorkflowTest {
    private final Node start = new DefaultStartNode();
    private final Node stop = new DefaultStopNode();

    @Test
    void shouldNumberLinesFromOneAndIgnoreRepeatedPairOrNullArgument() {
        Node a = activity("A", input -> Output.empty());
        Workflow workflow = Workflow.builder()
                .name("lines")
                .addLine(this.start, a)
                .addLine(this.start, a, input -> false)
                .addLine(a, null)
                .addLine(a, this.stop)
                .build();
        assertSame(a, workflow.getLine(1).orElseThrow().getTo());
        assertTrue(workflow.getLine(1).orElseThrow().isSatisfied(Input.builder().build()));
        assertSame(this.stop, workflow.getLine(2).orElseThrow().getTo());
        assertFalse(workflow.getLine(3).isPresent());
    }

    @Test
    void shouldFollowLastLineOfActivityAndFirstSatisfiedLineOfConditionalNode() {
        Node router = new AbstractConditionalNode() {
            @Override
            public String getName() {
                return "Router";
            }
        };
        Node left = activity("Left", input -> Output.builder().put("visited", "left").build());
        Node right = activity("Right", input -> Output.builder().put("visited", "right").build());
        // Start has two lines, first to Left and then to Router. The run yields "right", so the
        // test expects an activity like start to follow its last line.
        Workflow workflow = Workflow.builder()
                .name("routes")
                .addLine(this.start, left)
                .addLine(this.start, router)
                .addLine(router, left, input -> Objects.equals(input.get("route"), "left"))
                .addLine(router, right, input -> Objects.equals(input.get("route"), "right"))
                .addLine(left, this.stop)
                .addLine(right, this.stop)
                .build();
        // Route "right" fails the first router condition and passes the second, so the first
        // satisfied line leads to Right.
        Output output = workflow.create().start(Input.builder().put("route", "right").build());
        assertEquals("right", output.get("visited"));
        // Route "up" satisfies neither router line, so starting is expected to throw
        // IllegalStateException.
        Input nowhere = Input.builder().put("route", "up").build();
        assertThrows(IllegalStateException.class, () -> workflow.create().start(nowhere));
    }

    @Test
    void shouldMergeEachOutputIntoNextInputAndTakeErrorResultOfWorkflowException() {
        Node a = activity("A", input -> Output.builder().put("a", 1).build());
        // B's process always throws WorkflowException, and its error override turns that exception
        // into B's output.
        Node b = new AbstractActivity() {
            @Override
            public String getName() {
                return "B";
            }

            @Override
            public Output process(Input input) {
                // The message carries input "a", which proves that A's output reached B's input.
                throw new WorkflowException("b failed after a=" + input.get("a"));
            }

            @Override
            public Output error(Input input, WorkflowException exception) {
                return Output.builder().put("b", exception.getMessage()).build();
            }
        };
        Workflow workflow = Workflow.builder()
                .name("data")
                .addLine(this.start, a)
                .addLine(a, b)
                .addLine(b, this.stop)
                .build();
        // The final output is expected to hold "given" from the start input as well as B's error
        // result, so outputs accumulate along the run.
        Output output = workflow.create().start(Input.builder().put("given", true).build());
        assertEquals(true, output.get("given"));
        assertEquals("b failed after a=1", output.get("b"));
    }

    private static Node activity(String name, Function<Input, Output> process) {
        return new AbstractActivity() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public Output process(Input input) {
                return process.apply(input);
            }
        };
    }
}
