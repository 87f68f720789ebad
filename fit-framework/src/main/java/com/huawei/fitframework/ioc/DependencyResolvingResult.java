package com.huawei.fitframework.ioc;

import com.huawei.fitframework.ioc.support.DefaultDependencyResolvingResult;

/**
 * 表示依赖项解析结果。
 *
 */
public interface DependencyResolvingResult {
    /**
     * 判断给定对象是否已成功解析。
     *
     * @return {@code true} 表示已成功解析所依赖的实例；否则表示该依赖实例解析失败。
     */
    boolean isResolved();

    /**
     * 获取解析到的值。
     * <p>当依赖关系解析失败时，该方法将返回 {@code null}。</p>
     *
     * @return 表示解析到的值的 {@link Object}。
     */
    Object getValue();

    /**
     * 表示一个代表依赖关系解析失败的 {@link DependencyResolvingResult} 实例。
     *
     * @return 表示关系解析失败的结果的 {@link DependencyResolvingResult}。
     */
    static DependencyResolvingResult failure() {
        // Always returns the same shared instance instead of a new object per call.
        return DefaultDependencyResolvingResult.FAILURE_RESULT;
    }

    /**
     * 根据给定值构造一个表示成功解析到依赖关系的解析结果。
     *
     * @param value 表示成功解析到的依赖的值的 {@link Object}。
     * @return 表示成功解析到依赖关系的结果的 {@link DependencyResolvingResult}。
     */
    static DependencyResolvingResult create(Object value) {
        // A null value still counts as resolved here. Use failure() to report a miss.
        return create(true, value);
    }

    /**
     * 根据给定值构造一个表示依赖关系解析的结果。
     *
     * @param resolved 表示是否成功解析到依赖的值的 {@code boolean}。
     * @param value 表示成功解析到的依赖的值的 {@link Object}。
     * @return 表示依赖关系解析的结果的 {@link DependencyResolvingResult}。
     */
    static DependencyResolvingResult create(boolean resolved, Object value) {
        // The flag and the value are stored as given, so resolved=false may still carry a non-null
        // value.
        return new DefaultDependencyResolvingResult(resolved, value);
    }
}
