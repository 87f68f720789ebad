/*
 * Declares a one-method generic contract that clears global context data and reports whether it
 * succeeded.
 */
package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 清理全局上下文的泛化调用接口。
 *
 */
@Genericable(ClearGlobalContext.GENERIC_ID)
@FunctionalInterface
public interface ClearGlobalContext {
    /**
     * Also passed to the Genericable annotation above, so both share this one id.
     */
    String GENERIC_ID = "4340b7fb360a4af2ac4f3212ca2fe5a5";

    /**
     * 清理全局上下文数据。
     *
     * @return 表示是否清理全局上下文成功。
     */
    Boolean process();
}
