/*
 * Registers a consumer on the framework class loader by reflectively calling its
 * setUrlObserver(Consumer) method. The consumer is passed to that loader as-is.
 */
package com.huawei.fitframework.plugin.util;

import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.system.SystemClassLoaderContainer;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.function.Consumer;

/**
 * 为框架类加载器提供工具方法
 */
public class FrameworkClassLoaderUtils {
    private static final String SET_URL_OBSERVER_METHOD = "setUrlObserver";

    /**
     * 设置框架类加载器的 URL 观察者，用于观察加入框架类加载器的 URL。
     *
     * @param urlConsumer 表示用于消费 URL 列表的观察者的 {@link Consumer}<{@link List}<{@link URL}>>。
     */
    public static void setUrlObserver(Consumer<List<URL>> urlConsumer) {
        URLClassLoader classLoader = SystemClassLoaderContainer.getFrameworkClassLoader();
        // The method is resolved on the loader's runtime class rather than on URLClassLoader.
        Method setUrlObserverMethod = ReflectionUtils.getDeclaredMethod(classLoader.getClass(),
                SET_URL_OBSERVER_METHOD,
                Consumer.class);
        ReflectionUtils.invoke(classLoader, setUrlObserverMethod, urlConsumer);
    }
}
