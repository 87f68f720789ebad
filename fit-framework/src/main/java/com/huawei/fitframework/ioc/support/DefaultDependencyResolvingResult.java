/*
 * Holds, in two final fields, whether a dependency was resolved and the value it resolved to.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import lombok.Getter;

/**
 * 为 {@link DependencyResolvingResult} 提供默认实现。
 */
public class DefaultDependencyResolvingResult implements DependencyResolvingResult {
    /**
     * 表示解析失败时的默认结果。
     */
    public static final DependencyResolvingResult FAILURE_RESULT = new DefaultDependencyResolvingResult(false, null);

    @Getter
    private final boolean resolved;

    /**
     * Can be null even when resolved is true, so the resolved flag, not a null value, marks
     * failure.
     */
    @Getter
    private final Object value;

    /**
     * 实例化 {@link DefaultDependencyResolvingResult} 的新实例。
     *
     * @param resolved 表示依赖是否已解析的 {@code boolean}。
     * @param value 表示已解析的依赖的值的 {@link Object}。
     */
    public DefaultDependencyResolvingResult(boolean resolved, Object value) {
        this.resolved = resolved;
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints both fields through the getters in a bracketed form.
        return StringUtils.format("[resolved={0}, value={1}]", this.isResolved(), this.getValue());
    }
}
