package com.huawei.fitframework.plugin.http.server.tomcat.config;

/**
 * 由tomcat配置文件监听器实现
 * <p>
 * 用于启动监听器以及中断监听器时,执行的动作
 * </p>
 */
public interface Monitor {
    /**
     * HttpServer calls start after Tomcat starts and stop after Tomcat stops.
     */
    void start();

    void stop();
}
