package com.huawei.fitframework.core.common.util;

import java.util.function.Supplier;

/**
 * 表示延迟加载的值。值在第一次 {@link #get()} 时由提供者加载，之后不再加载；线程安全。
 *
 * @param <T> 表示值的类型。
 */
public class LazyLoader<T> {
    private final Supplier<T> supplier;
    private final Object lock = LockUtils.newSynchronizedLock();
    private volatile boolean loaded;
    private T value;

    /**
     * 使用值的提供者初始化 {@link LazyLoader} 类的新实例。
     *
     * @param supplier 表示值的提供者的 {@link Supplier}{@code <}{@link T}{@code >}。
     * @throws IllegalArgumentException 当 {@code supplier} 为 {@code null} 时。
     */
    public LazyLoader(Supplier<T> supplier) {
        this.supplier = Validation.notNull(supplier, "The supplier of lazy loader cannot be null.");
    }

    /**
     * 获取值，第一次调用时加载。
     *
     * @return 表示值的 {@link T}。
     */
    public T get() {
        if (!this.loaded) {
            synchronized (this.lock) {
                if (!this.loaded) {
                    this.value = this.supplier.get();
                    this.loaded = true;
                }
            }
        }
        return this.value;
    }
}
