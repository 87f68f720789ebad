package com.huawei.fitframework.runtime;

/**
 * 定义插件停止前可以执行的操作。
 */
public interface PluginStoppingObserver {
    /**
     * 此方法在插件即将停止时执行。
     *
     * @param plugin 表示即将停止的插件的 {@link PluginBrief}。
     */
    void onPluginStopping(PluginBrief plugin);
}
