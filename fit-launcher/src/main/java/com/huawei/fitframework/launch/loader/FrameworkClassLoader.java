package com.huawei.fitframework.launch.loader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * 表示框架类加载器。
 */
public class FrameworkClassLoader extends URLClassLoader {
    /**
     * This may stay null; addUrls then adds URLs without notifying anyone.
     */
    private Consumer<List<URL>> urlObserver;

    /**
     * 使用来源列表和父加载器来创建 {@link FrameworkClassLoader} 的新实例。
     *
     * @param urls 表示框架类加载来源列表的 {@link URL}\[]。
     * @param parent 表示框架类的父加载器的 {@link ClassLoader}。
     */
    public FrameworkClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * 向框架类加载器中添加新的资源路径。
     *
     * @param urls 表示待添加的资源的路径的 {@link List}&lt;{@link URL}>。
     */
    public void addUrls(List<URL> urls) {
        // Null or empty input returns before the observer is called.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Null entries are dropped first, so the observer receives exactly the URLs that were
        // added.
        List<URL> actualUrls = urls.stream().filter(Objects::nonNull).collect(Collectors.toList());
        actualUrls.forEach(this::addURL);
        Optional.ofNullable(this.urlObserver).ifPresent(urlConsumer -> urlConsumer.accept(actualUrls));
    }

    /**
     * 设置 URL 的观察者。
     *
     * @param urlObserver 表示观察者的 {@link Consumer}&lt;{@link List}&lt;{@link URL}&gt;&gt;。
     */
    public void setUrlObserver(Consumer<List<URL>> urlObserver) {
        // This replaces any previous observer; null turns notification off.
        this.urlObserver = urlObserver;
    }
}
