package com.huawei.fitframework.configcenter;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;
import java.util.Map;

/**
 * 配置中心观察者。
 *
 */
@Genericable
public interface ConfigCenterObserver {
    /**
     * 获取配置路径。
     *
     * @return 表示配置路径的 {@link List}{@code <}{@link String}{@code >}。
     */
    List<String> getConfigPaths();

    /**
     * 提供给配置中心回调的函数。
     *
     * @param configPath 表示属性所属配置文件的路径的 {@link String}。
     * @param properties 表示要回调的属性的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    void accept(String configPath, Map<String, String> properties);

    /**
     * 校验属性分组是否可用。
     *
     * @param configPath 表示配置文件的路径的 {@link String}。
     * @return 如果属性可用，表示为 {@code true}；否则为 {@code false}。
     */
    boolean acceptable(String configPath);
}
