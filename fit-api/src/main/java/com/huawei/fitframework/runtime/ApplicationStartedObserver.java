package com.huawei.fitframework.runtime;

import java.util.List;

/**
 * 定义应用启动完成后可以执行的操作。
 */
public interface ApplicationStartedObserver {
    /**
     * 此方法在应用启动完成时执行。
     *
     * @param plugins 表示已启动的插件信息的 {@link List}{@code <}{@link PluginBrief}{@code >}。
     */
    void onApplicationStarted(List<PluginBrief> plugins);
}
