package com.huawei.fitframework.runtime;

/**
 * 定义插件停止后可以执行的操作。
 */
public interface PluginStoppedObserver {
    /**
     * 此方法在插件停止完成时执行。
     *
     * @param plugin 表示已停止的插件的 {@link PluginBrief}。
     */
    void onPluginStopped(PluginBrief plugin);
}
