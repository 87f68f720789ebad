/*
 * A Monitor that also accepts observers, each called with the changed File and an event-type
 * string.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config;

import java.io.File;
import java.util.function.BiConsumer;

public interface FileMonitor extends Monitor {
    /**
     * 注册文件观察者
     *
     * @param fileChangedObserver 文件变更观察者，接收变更的文件及事件类型
     */
    void registerObserver(BiConsumer<File, String> fileChangedObserver);
}
