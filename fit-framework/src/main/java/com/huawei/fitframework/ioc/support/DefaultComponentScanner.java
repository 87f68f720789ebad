/*
 * Walks the classes visible through a URLClassLoader, loads each detected class name and passes
 * the class to the combined ComponentResolver, whose briefs go straight to the target registry's
 * register method. Class-name filters, URL filters and resolvers accumulate across add calls and
 * are read when scan runs. A resolver has to be added before scanning, because each detected class
 * is handed to the resolver field.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.FunctionUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.core.common.util.support.UrlClassLoaderScanner;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.ComponentResolver;
import com.huawei.fitframework.ioc.ComponentScanner;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

/**
 * 资源扫描器的默认实现。
 */
@Slf4j
public class DefaultComponentScanner implements ComponentScanner {
    /**
     * 表示待扫描的类加载器。
     */
    private final URLClassLoader classLoader;

    /**
     * 表示类名过滤器。
     */
    private Predicate<String> classNameFilter;

    /**
     * 表示 URL 过滤器。
     */
    private Predicate<URL> urlFilter;

    /**
     * Starts null and grows by combining each added resolver with the previous ones.
     */
    private ComponentResolver componentResolver;

    /**
     * 使用给定的类加载器实例化 {@link DefaultComponentScanner} 类的新实例。
     *
     * @param classLoader 表示待扫描的类加载器的 {@link URLClassLoader}。
     * @throws IllegalArgumentException {@code classLoader} 为 {@code null}。
     */
    public DefaultComponentScanner(URLClassLoader classLoader) {
        this.classLoader = Validation.notNull(classLoader, "The class loader to scan class cannot be null.");
    }

    @Override
    public void scan(ComponentRegistry registry) {
        // A fresh scanner is built on each call with the filters current at that moment.
        UrlClassLoaderScanner scanner = new UrlClassLoaderScanner(this.classLoader, this.urlFilter);
        scanner.addClassNameFilter(this.classNameFilter);
        // Each detected name is loaded and resolved, and the resulting briefs go to the
        // ComponentBrief overload of register.
        scanner.addClassDetectedObserver(className -> this.onClassDetected(className, registry::register));
        scanner.scan();
    }

    private void onClassDetected(String className, Consumer<ComponentBrief> briefConsumer) {
        Class<?> objectClass;
        try {
            // Loads through the scanned loader; any Throwable, such as a missing dependency class,
            // is logged and that class is skipped while the scan continues.
            objectClass = classLoader.loadClass(className);
        } catch (Throwable ignored) {
            log.warn("Fail to load class. [className={}]", className);
            return;
        }
        this.componentResolver.resolve(objectClass, briefConsumer);
    }

    @Override
    public void addClassNameFilter(Predicate<String> classNameFilter) {
        // Each new filter is AND-combined with the earlier ones, so a class name has to pass all
        // of them.
        this.classNameFilter = FunctionUtils.and(this.classNameFilter, classNameFilter);
    }

    @Override
    public void addUrlFilter(Predicate<URL> urlFilter) {
        this.urlFilter = FunctionUtils.and(this.urlFilter, urlFilter);
    }

    @Override
    public void addComponentResolver(ComponentResolver componentResolver) {
        this.componentResolver = ComponentResolver.combine(this.componentResolver, componentResolver);
    }

    /**
     * 表示 {@link DefaultComponentScanner} 的生成器。
     */
    public static class Factory implements ComponentScanner.Factory {
        @Override
        public ComponentScanner create(ClassLoader classLoader) {
            // Only URLClassLoader instances can be scanned; any other loader is rejected with
            // IllegalArgumentException.
            if (classLoader instanceof URLClassLoader) {
                return new DefaultComponentScanner((URLClassLoader) classLoader);
            }
            throw new IllegalArgumentException("The class loader to scan is not a URL class loader.");
        }
    }
}
