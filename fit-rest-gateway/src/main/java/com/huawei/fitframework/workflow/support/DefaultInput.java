/*
 * Concrete input built through its nested builder, which gathers entries in a map and hands that
 * map to the copying AbstractPutable constructor. DefaultWorkflowInstance uses it to carry all
 * earlier entries forward and overlay each node's output.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractPutable;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象的用于节点的输入类型。
 *
 */
public class DefaultInput extends AbstractPutable implements Input {
    private DefaultInput(Map<String, Object> map) {
        super(map);
    }

    /**
     * 构建 {@link DefaultInput} 的构造器类型。
     *
     */
    public static final class Builder implements Input.Builder {
        private final Map<String, Object> map = new HashMap<>();

        public Builder(Input input) {
            if (input == null) {
                return;
            }
            this.map.putAll(input.getAll());
        }

        @Override
        public Input.Builder put(String key, Object value) {
            // Keys that StringUtils.isBlank rejects are dropped without error.
            if (StringUtils.isBlank(key)) {
                return this;
            }
            this.map.put(key, value);
            return this;
        }

        @Override
        public Input.Builder putAll(Output output) {
            if (output == null) {
                return this;
            }
            // Output entries overwrite input entries with the same key; for example, {a=1}
            // followed by putAll({a=2, b=3}) gives {a=2, b=3}.
            this.map.putAll(output.getAll());
            return this;
        }

        @Override
        public Input build() {
            return new DefaultInput(this.map);
        }
    }
}
