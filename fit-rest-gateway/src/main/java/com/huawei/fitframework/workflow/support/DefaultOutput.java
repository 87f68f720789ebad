/*
 * Concrete output produced through its nested builder, which may start from a copy of an input's
 * entries and then accept further puts before handing its map to the copying AbstractPutable
 * constructor.
 */
package com.huawei.fitframework.workflow.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractPutable;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象的用于节点的输出类型。
 *
 */
public class DefaultOutput extends AbstractPutable implements Output {
    private DefaultOutput(Map<String, Object> map) {
        super(map);
    }

    /**
     * 构建 {@link DefaultOutput} 的构造器类型。
     *
     */
    public static final class Builder implements Output.Builder {
        private final Map<String, Object> map = new HashMap<>();

        /**
         * A null input leaves the builder empty, which Output.empty() relies on.
         */
        public Builder(Input input) {
            if (input == null) {
                return;
            }
            this.map.putAll(input.getAll());
        }

        @Override
        public Output.Builder put(String key, Object value) {
            // Blank keys are ignored silently, as in the input builder.
            if (StringUtils.isBlank(key)) {
                return this;
            }
            this.map.put(key, value);
            return this;
        }

        @Override
        public Output build() {
            return new DefaultOutput(this.map);
        }
    }
}
