package com.huawei.fitframework.runtime;

/**
 * 定义插件启动后可以执行的操作。
 */
public interface PluginStartedObserver {
    /**
     * 此方法在插件启动完成时执行。
     *
     * @param plugin 表示已启动的插件的 {@link PluginBrief}。
     */
    void onPluginStarted(PluginBrief plugin);
}
