package com.huawei.fitframework.core.common.util;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 表示类的扫描器。扫描到的类以类全名通知给观察者。
 */
public interface ClassScanner {
    /**
     * 获取被扫描的类加载器，可用于加载扫描到的类。
     *
     * @return 表示类加载器的 {@link ClassLoader}。
     */
    ClassLoader getClassLoader();

    /**
     * 添加类名过滤器。多个过滤器以逻辑与组合，只有通过过滤的类会被通知。
     *
     * @param classNameFilter 表示类名过滤器的 {@link Predicate}{@code <}{@link String}{@code >}，为 {@code null} 时不添加。
     */
    void addClassNameFilter(Predicate<String> classNameFilter);

    /**
     * 添加扫描到类时的观察者。多个观察者依次被通知。
     *
     * @param observer 表示观察者的 {@link Consumer}{@code <}{@link String}{@code >}，参数为类全名。
     */
    void addClassDetectedObserver(Consumer<String> observer);

    /**
     * 执行扫描。
     */
    void scan();
}
