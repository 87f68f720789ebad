package com.huawei.fitframework.runtime;

/**
 * 定义插件启动前可以执行的操作。
 */
public interface PluginStartingObserver {
    /**
     * 此方法在插件即将启动时执行。
     *
     * @param plugin 表示即将启动的插件的 {@link PluginBrief}。
     */
    void onPluginStarting(PluginBrief plugin);
}
