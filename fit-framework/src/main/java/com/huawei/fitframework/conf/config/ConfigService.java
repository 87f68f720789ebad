package com.huawei.fitframework.conf.config;

import com.huawei.fitframework.annotation.Genericable;

import java.util.function.Consumer;

/**
 * 封装对配置中心的相关操作
 */
@Genericable
public interface ConfigService {
    /**
     * 获取指定配置路径下，特定配置键的配置项的配置值
     *
     * @param path 表示配置路径的 {@link String}。
     * @param key 表示配置键的 {@link String}。
     * @return 表示配置项的配置值的 {@link Object}。
     */
    Object getConfig(String path, String key);

    /**
     * 添加指定配置路径下，特定配置键的配置项的观察者
     *
     * @param configPath 表示配置路径的 {@link String}。
     * @param configKey 表示配置项配置键的 {@link String}。
     * @param observer 表示配置项观察者的 {@link Consumer}{@code <}{@link Object}{@code >}，其参数为观察到的配置项的配置值。
     */
    void addObserver(String configPath, String configKey, Consumer<Object> observer);
}
