package com.huawei.fitframework.conf;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示获取值的工具。
 *
 */
@Genericable
public interface Config {
    /**
     * 安装配置项组件。
     *
     * @param componentId 表示组件标识的 {@link Object}。
     * @param configUnit 表示配置项组件的 {@link ConfigUnit}。
     * @throws IllegalArgumentException {@code componentId} 为 {@code null} 时。
     */
    default void installUnit(Object componentId, ConfigUnit configUnit) {
        // Dispatch order: a Class uses its own loader, a ClassLoader is used directly, and any
        // other object uses the loader of its runtime class.
        if (componentId == null) {
            throw new IllegalArgumentException("The object to install configuration unit cannot be null.");
        }

        // The casts send the call to the Class or ClassLoader overload instead of recursing into
        // this Object overload.
        if (componentId instanceof Class) {
            this.installUnit((Class<?>) componentId, configUnit);
        } else if (componentId instanceof ClassLoader) {
            this.installUnit((ClassLoader) componentId, configUnit);
        } else {
            // For objects of classes loaded by the bootstrap loader, such as a String,
            // getClassLoader returns null, and null is what gets passed on.
            this.installUnit(componentId.getClass().getClassLoader(), configUnit);
        }
    }

    /**
     * 安装配置项组件。
     *
     * @param componentClass 表示组件类的 {@link Class}{@code <?>}。
     * @param configUnit 表示配置项组件的 {@link ConfigUnit}。
     * @throws IllegalArgumentException {@code componentClass} 为 {@code null} 时。
     */
    default void installUnit(Class<?> componentClass, ConfigUnit configUnit) {
        if (componentClass == null) {
            throw new IllegalArgumentException("The component class to install configuration unit cannot be null.");
        }

        // Units are installed by loader, so two classes from one loader end up with the same
        // argument.
        this.installUnit(componentClass.getClassLoader(), configUnit);
    }

    /**
     * 安装配置项组件。
     *
     * @param classLoader 表示类加载器的 {@link ClassLoader}。
     * @param configUnit 表示配置项组件的 {@link ConfigUnit}。
     */
    void installUnit(ClassLoader classLoader, ConfigUnit configUnit);

    /**
     * 卸载配置项组件。
     *
     * @param componentId 表示组件标识的 {@link Object}。
     * @throws IllegalArgumentException {@code componentId} 为 {@code null} 时。
     */
    default void uninstallUnit(Object componentId) {
        if (componentId == null) {
            throw new IllegalArgumentException("The component to uninstall configuration unit cannot be null.");
        }

        // Same dispatch as installUnit, so an id resolves to the same loader for install and
        // uninstall.
        if (componentId instanceof Class) {
            this.uninstallUnit((Class<?>) componentId);
        } else if (componentId instanceof ClassLoader) {
            this.uninstallUnit((ClassLoader) componentId);
        } else {
            this.uninstallUnit(componentId.getClass().getClassLoader());
        }
    }

    /**
     * 卸载配置项组件。
     *
     * @param componentClass 表示组件类的 {@link Class}{@code <?>}。
     * @throws IllegalArgumentException {@code componentClass} 为 {@code null} 时。
     */
    default void uninstallUnit(Class<?> componentClass) {
        if (componentClass == null) {
            throw new IllegalArgumentException("The component class to uninstall configuration unit cannot be null.");
        }

        this.uninstallUnit(componentClass.getClassLoader());
    }

    /**
     * 卸载配置项组件。
     *
     * @param classLoader 表示类加载器的 {@link ClassLoader}。
     */
    void uninstallUnit(ClassLoader classLoader);

    /**
     * 从配置项中获取给定键的值。
     *
     * @param componentId 表示组件标识的 {@link Object}。
     * @param key 表示键的 {@link String}。
     * @return 表示值的 {@link Object}。
     * @throws IllegalArgumentException {@code componentId} 为 {@code null} 时。
     */
    default Object get(Object componentId, String key) {
        if (componentId == null) {
            throw new IllegalArgumentException("The object to lookup configuration cannot be null.");
        }

        // Same dispatch as installUnit, so a lookup reaches the loader the unit was installed
        // under.
        if (componentId instanceof Class) {
            return this.get((Class<?>) componentId, key);
        }

        if (componentId instanceof ClassLoader) {
            return this.get((ClassLoader) componentId, key);
        }

        return this.get(componentId.getClass().getClassLoader(), key);
    }

    /**
     * 从配置项中获取给定键的值。
     *
     * @param componentClass 表示组件类的 {@link Class}{@code <?>}。
     * @param key 表示键的 {@link String}。
     * @return 表示值的 {@link Object}。
     * @throws IllegalArgumentException {@code componentClass} 为 {@code null} 时。
     */
    default Object get(Class<?> componentClass, String key) {
        if (componentClass == null) {
            throw new IllegalArgumentException("The object class to lookup configuration cannot be null.");
        }

        // A class from the bootstrap loader passes null here.
        return this.get(componentClass.getClassLoader(), key);
    }

    /**
     * 从配置项中获取给定键的值。
     *
     * @param classLoader 表示类加载器的 {@link ClassLoader}。
     * @param key 表示键的 {@link String}。
     * @return 表示值的 {@link Object}。
     */
    Object get(ClassLoader classLoader, String key);
}
