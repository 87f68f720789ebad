package com.huawei.fitframework.launch.loader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 表示框架、插件和应用共享的类加载器。
 */
public class SharedClassLoader extends URLClassLoader {
    /**
     * 使用来源列表和父加载器来创建 {@link SharedClassLoader} 的新实例。
     *
     * @param urls 表示共享类加载来源列表的 {@link URL}\[]。
     * @param parent 表示共享类的父加载器的 {@link ClassLoader}。
     */
    public SharedClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * 向共享类加载器中添加新的资源路径。
     *
     * @param url 表示待添加的资源的路径的 {@link URL}。
     */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }
}
