/*
 * Output builders go through DefaultOutput.Builder and may be seeded with an input's entries;
 * empty() is such a builder with no input and no puts.
 */
package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.support.DefaultOutput;

/**
 * 抽象输出数据结构，用于存取信息。
 *
 */
public interface Output extends Putable {
    static Output empty() {
        return Output.builder().build();
    }

    static Builder builder() {
        return Output.builder(null);
    }

    static Builder builder(Input input) {
        return new DefaultOutput.Builder(input);
    }

    /**
     * 定义 {@link Output} 对象的构建者。
     *
     */
    interface Builder {
        Builder put(String key, Object value);

        Output build();
    }
}
