package com.huawei.fitframework.runtime;

/**
 * 定义插件启动和停止时执行的操作。
 */
public interface PluginActivator {
    /**
     * 此方法在插件启动时执行。
     */
    void start();

    /**
     * 此方法在插件停止时执行。
     */
    void stop();
}
