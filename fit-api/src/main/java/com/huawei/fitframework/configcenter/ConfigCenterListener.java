package com.huawei.fitframework.configcenter;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * 配置中心监听器。
 *
 */
@Genericable
public interface ConfigCenterListener {
    /**
     * 当配置文件下载、更新和删除时，提供给配置中心回调的函数。
     *
     * @param subscriptionGroup 表示订阅分组的 {@link String}。
     * @param configPaths 表示以换行分隔的配置文件路径的 {@code byte[]}。
     */
    void onConfigPathsChanged(String subscriptionGroup, byte[] configPaths);

    /**
     * 更新属性。
     *
     * @param configPath 表示属性所属配置文件的路径的 {@link String}。
     * @param properties 表示属性的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    void onPropertiesChanged(String configPath, Map<String, String> properties);

    /**
     * 注册属性订阅观察者。
     *
     * @param subGroup 表示配置分组的 {@link String}。
     * @param onPropertiesChanged 表示属性变更时需要执行的回调函数的
     * {@link BiConsumer}{@code <}{@link String}{@code , }{@link Map}{@code <}{@link String}{@code , }{@link
     * String}{@code >}{@code >}。
     */
    void addSubscriptionGroupConsumer(String subGroup, BiConsumer<String, Map<String, String>> onPropertiesChanged);

    /**
     * 添加配置中心观察者。
     *
     * @param observer 表示待添加的配置中心的 {@link ConfigCenterObserver}。
     */
    void addConfigCenterObserver(ConfigCenterObserver observer);
}
