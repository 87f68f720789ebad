package com.huawei.fitframework.launch.loader;

import java.io.File;
import java.util.List;

/**
 * 表示类加载器的提供者。
 */
public interface ClassLoaderSupplier {
    /**
     * 获取框架类加载器。
     *
     * @param directories 表示提供框架类的路径集合的 {@link List}&lt;{@link File}>。
     * @param parentClassLoader 表示框架类加载器的父加载器的 {@link ClassLoader}。
     * @return 表示创建的框架类加载器的 {@link FrameworkClassLoader}。
     */
    FrameworkClassLoader getFrameworkClassLoader(List<File> directories, ClassLoader parentClassLoader);

    /**
     * 获取共享类加载器。
     *
     * @param directories 表示提供共享类的路径集合的 {@link List}&lt;{@link File}>。
     * @param parentClassLoader 表示共享类加载器的父加载器的 {@link ClassLoader}。
     * @return 表示创建的共享类加载器的 {@link SharedClassLoader}。
     */
    SharedClassLoader getSharedClassLoader(List<File> directories, ClassLoader parentClassLoader);
}
