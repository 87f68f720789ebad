package com.huawei.fitframework.runtime;

import com.huawei.fitframework.plugin.Plugin;

/**
 * 指定在具体的插件加载完成后想要执行的工作。
 *
 */
public interface PluginLoadedObserver {
    /**
     * 此方法在当前提供的插件加载完成时执行，实现类需要在此方法中执行当前类希望执行的操作。
     *
     * @param plugin 表示加载完成的插件的信息的 {@link Plugin}。
     */
    void onPluginLoaded(Plugin plugin);
}
