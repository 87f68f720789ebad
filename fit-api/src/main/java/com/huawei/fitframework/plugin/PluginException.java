package com.huawei.fitframework.plugin;

/**
 * 表示插件相关的异常。
 */
public class PluginException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link PluginException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public PluginException(String message) {
        super(message);
    }
}
