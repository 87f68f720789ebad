package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 为 {@link FitablesRegisteredObserver} 的注册提供便利方法。
 *
 */
@Genericable
public interface FitablesRegisteredListener {
    /**
     * 添加定义注册完成观察者。
     *
     * @param observer 表示观察者的 {@link FitablesRegisteredObserver}。
     */
    void addObserver(FitablesRegisteredObserver observer);
}
