/*
 * Declares a one-method functional contract that reports whether framework startup has finished.
 */
package com.huawei.fit.hakuna.system.debugger;

import com.huawei.fitframework.annotation.Genericable;

@FunctionalInterface
@Genericable(FrameworkReady.GENERIC_ID)
public interface FrameworkReady {
    /**
     * Supplies the identifier passed to the Genericable annotation on this interface.
     */
    public static final String GENERIC_ID = "ce40a173086a4cf795559441cdffd71f";

    /**
     * 判断框架是否已经启动完成。
     *
     * @return 如果框架已经启动完成返回{@code true}，反之返回{@code false}。
     */
    Boolean process();
}
