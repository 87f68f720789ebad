/*
 * Creates each loader as a new instance over the URLs FileUtils.resolveJarUrls derives from the
 * given directories, with the given parent. A call therefore never reuses an earlier loader.
 */
package com.huawei.fitframework.launch.loader.support;

import com.huawei.fitframework.launch.loader.ClassLoaderSupplier;
import com.huawei.fitframework.launch.loader.FrameworkClassLoader;
import com.huawei.fitframework.launch.loader.SharedClassLoader;
import com.huawei.fitframework.launch.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 表示默认的类加载提供者。
 */
public class DefaultClassLoaderSupplier implements ClassLoaderSupplier {
    @Override
    public FrameworkClassLoader getFrameworkClassLoader(List<File> directories, ClassLoader parentClassLoader) {
        // The returned loader can later be extended through addUrls.
        return new FrameworkClassLoader(FileUtils.resolveJarUrls(directories), parentClassLoader);
    }

    @Override
    public SharedClassLoader getSharedClassLoader(List<File> directories, ClassLoader parentClassLoader) {
        return new SharedClassLoader(FileUtils.resolveJarUrls(directories), parentClassLoader);
    }
}
