package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

/**
 * FIT框架调试器。
 *
 */
@Genericable
public interface FitDebugger {
    /**
     * 开启调试器。
     */
    void start();
}
