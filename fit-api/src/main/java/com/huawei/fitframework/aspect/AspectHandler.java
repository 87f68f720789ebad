/*
 * Lets plugins run before and after a call, with before returning a T.
 */
package com.huawei.fitframework.aspect;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 为通用拦截框架提供前置和后置处理能力。
 *
 */
@Genericable
public interface AspectHandler<T> {
    T before(AspectContext<T> context);

    void after(AspectContext<T> context);
}
