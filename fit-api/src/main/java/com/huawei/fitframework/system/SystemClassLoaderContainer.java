/*
 * Finds the class loader whose class is named FrameworkClassLoader and keeps it, with its parent
 * as the shared loader, in static fields. The first initialize call walks up the parent chain of
 * the current thread's context class loader. The getters return null until initialize has run.
 */
package com.huawei.fitframework.system;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.FitRuntimeException;

import java.net.URLClassLoader;
import java.util.Objects;

/**
 * 表示系统类加载器的容器。
 * 保存 Framework Classloader 以及其父加载器 Shared Classloader。
 */
public class SystemClassLoaderContainer {
    private static final String FRAMEWORK_CLASS_LOADER_NAME = "FrameworkClassLoader";

    private static URLClassLoader sharedClassLoader;
    private static URLClassLoader frameworkClassLoader;

    /**
     * Set only after both loaders are assigned, so later initialize calls return at once.
     */
    private static volatile boolean initialized = false;

    /**
     * 初始化，已初始化时直接返回。
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        frameworkClassLoader = lookupFrameworkClassLoader();
        sharedClassLoader = ObjectUtils.cast(frameworkClassLoader.getParent());
        initialized = true;
    }

    private static URLClassLoader lookupFrameworkClassLoader() {
        // 沿上下文类加载器的父链查找简单类名匹配的加载器
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Only the simple class name is compared, so a loader class with that name in any package
        // matches.
        while (loader != null && !Objects.equals(loader.getClass().getSimpleName(), FRAMEWORK_CLASS_LOADER_NAME)) {
            loader = loader.getParent();
        }
        // Reached when the chain ends without a match, or when the context loader is null.
        if (loader == null) {
            throw new FitRuntimeException(StringUtils.format("No {0}.", FRAMEWORK_CLASS_LOADER_NAME));
        }
        return ObjectUtils.cast(loader);
    }

    public static URLClassLoader getSharedClassLoader() {
        return sharedClassLoader;
    }

    public static URLClassLoader getFrameworkClassLoader() {
        return frameworkClassLoader;
    }
}
