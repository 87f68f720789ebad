/*
 * builder() starts from no entries, while builder(input) starts from a copy of the given input's
 * entries; both go through DefaultInput.Builder.
 */
package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.support.DefaultInput;

/**
 * 抽象输入参数结构，用于存取信息
 *
 */
public interface Input extends Putable {
    static Builder builder() {
        return Input.builder(null);
    }

    static Builder builder(Input input) {
        return new DefaultInput.Builder(input);
    }

    /**
     * 定义节点的输入信息 Builder 接口
     *
     */
    interface Builder {
        Builder put(String key, Object value);

        Builder putAll(Output output);

        Input build();
    }
}
