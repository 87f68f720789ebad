package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.support.DefaultLine;

import java.util.function.Predicate;

/**
 * 表示流中节点之间的联系
 *
 */
public interface Line {
    static Builder builder() {
        return new DefaultLine.Builder();
    }

    /**
     * 检查该条线路的条件表达式是否被满足。
     *
     * @param input 用于检查的输入数据。
     * @return 代表满足情况的 {@code boolean} 值。
     */
    boolean isSatisfied(Input input);

    /**
     * 获取当前线路的索引号。
     *
     * @return 当前线路的索引号。
     */
    int getNo();

    /**
     * 获取当前连线的起始节点。
     *
     * @return 获取得到的节点的值。
     */
    Node getFrom();

    /**
     * 获取当前线路的目标节点。
     *
     * @return 返回当前线路的目标节点。
     */
    Node getTo();

    /**
     * 定义 {@link Line} 对象的构建者。
     *
     */
    interface Builder {
        /**
         * DefaultLine rejects numbers below 1.
         */
        Builder no(int no);

        Builder from(Node from);

        Builder to(Node to);

        /**
         * The condition used by isSatisfied; it is required, and a null one fails at build.
         */
        Builder isSatisfied(Predicate<Input> condition);

        Line build();
    }
}
