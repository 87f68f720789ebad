package com.huawei.fitframework.runtime.plugin;

import java.util.List;
import java.util.Set;

/**
 * Defines plugin runtime context.
 */
public interface PluginContext {
    /**
     * Add plugin to instances.
     *
     * @param pluginName     The plugin name.
     * @param fitableObjects The fitable objects of the plugin.
     */
    void addPlugin(String pluginName, List<Object> fitableObjects);

    /**
     * Add configuration classes.
     *
     * @param configurationLoader The configuration loader.
     */
    void addConfiguration(ClassLoader configurationLoader);

    /**
     * 注册所有的泛化调用接口。
     *
     * @param genericableTypes 表示泛化调用接口集合的 {@link Set}{@code <}{@link Class}{@code >}。
     */
    void registerGenericables(Set<Class<?>> genericableTypes);
}
