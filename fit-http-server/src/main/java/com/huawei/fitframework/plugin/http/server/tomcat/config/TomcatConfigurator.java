package com.huawei.fitframework.plugin.http.server.tomcat.config;

import com.huawei.fitframework.annotation.Genericable;

import org.apache.catalina.startup.Tomcat;

/**
 * tomcat配置器
 */
@Genericable
public interface TomcatConfigurator {
    /**
     * 对tomcat进行配置
     *
     * @param tomcat 待配置的tomcat
     */
    void config(Tomcat tomcat);
}
