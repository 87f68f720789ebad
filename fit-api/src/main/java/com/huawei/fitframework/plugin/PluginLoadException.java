package com.huawei.fitframework.plugin;

/**
 * 表示插件加载失败的异常。
 */
public class PluginLoadException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link PluginLoadException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public PluginLoadException(String message) {
        super(message);
    }

    /**
     * 使用异常信息和引发异常的原因初始化 {@link PluginLoadException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     * @param cause 表示引发异常的原因的 {@link Throwable}。
     */
    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
