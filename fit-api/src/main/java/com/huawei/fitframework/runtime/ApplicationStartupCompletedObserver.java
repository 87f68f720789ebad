package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 定义框架启动完成后可以执行操作。
 *
 */
@Genericable
public interface ApplicationStartupCompletedObserver {
    /**
     * 此方法在框架启动完成时执行。
     */
    void onApplicationStartupCompleted();
}
