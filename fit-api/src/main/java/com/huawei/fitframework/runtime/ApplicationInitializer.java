package com.huawei.fitframework.runtime;

/**
 * 为应用程序的初始化提供便利方法。
 *
 */
public interface ApplicationInitializer {
    /**
     * 此方法在所有的类加载完成、即将进行初始化时执行，实现类需要在此执行一些初始化的工作。
     */
    void initialize();
}
