package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 为 {@link ApplicationStartupCompletedObserver} 的注册提供便利方法。
 *
 */
@Genericable
public interface ApplicationStartupCompletedListener {
    /**
     * 注册观察者。
     *
     * @param observer 表示观察者的 {@link ApplicationStartupCompletedObserver}。
     */
    void addObserver(ApplicationStartupCompletedObserver observer);
}
