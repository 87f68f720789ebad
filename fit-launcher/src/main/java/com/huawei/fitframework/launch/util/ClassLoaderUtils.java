package com.huawei.fitframework.launch.util;

import java.util.function.Predicate;

/**
 * 为启动器提供类加载器的工具类。
 */
public class ClassLoaderUtils {
    private ClassLoaderUtils() {}

    /**
     * 查找满足对应条件的类加载器。
     *
     * @param predicate 表示类加载器需满足的条件的 {@link Predicate}{@code <}{@link ClassLoader}{@code >}。
     * @return 若找到满足对应条件的类加载器，则返回该类加载器；否则为 {@code null}。
     */
    public static ClassLoader lookupClassLoader(Predicate<ClassLoader> predicate) {
        // A thread with no context class loader yields null without testing the predicate.
        return lookupClassLoader(Thread.currentThread().getContextClassLoader(), predicate);
    }

    /**
     * 查找满足对应条件的类加载器。
     * <p>该方法将触发 {@code source} 类加载器及其父类加载器的递归查找。</p>
     *
     * @param source 表示进行递归查找的起始类加载器的 {@link ClassLoader}。
     * @param predicate 表示类加载器需满足的条件的 {@link Predicate}{@code <}{@link ClassLoader}{@code >}。
     * @return 若找到满足对应条件的类加载器，则返回该类加载器；否则为 {@code null}。
     */
    public static ClassLoader lookupClassLoader(ClassLoader source, Predicate<ClassLoader> predicate) {
        ClassLoader parent = source;
        // Tests the source loader first, then each parent up to the bootstrap loader. getParent
        // represents the bootstrap loader as null, which ends the loop. A null source returns null
        // at once.
        while (parent != null) {
            if (predicate.test(parent)) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
