package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 定义所有的泛服务的实现完成后可以执行的操作。
 *
 */
@Genericable
public interface FitablesRegisteredObserver {
    /**
     * 此方法在所有的泛服务的实现都被注册的时候执行。
     */
    void onFitablesRegistered();
}
