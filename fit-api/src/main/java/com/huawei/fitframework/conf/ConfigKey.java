package com.huawei.fitframework.conf;

/**
 * 表示默认配置的键。
 *
 */
public class ConfigKey {
    /**
     * 表示 {@code Worker} 标识的配置信息的键。
     */
    public static final String WORKER_ID = "server.id";

    /**
     * 表示 {@code Worker} 主机地址的配置信息的键。
     */
    public static final String WORKER_HOST = "server.host";

    /**
     * 表示应用名称的配置信息的键。
     */
    public static final String APP_NAME = "app.name";
}
