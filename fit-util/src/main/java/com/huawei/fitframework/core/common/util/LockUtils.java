package com.huawei.fitframework.core.common.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * 为锁提供工具方法。
 */
public final class LockUtils {
    private LockUtils() {}

    /**
     * 创建可重入的读写锁。
     *
     * @return 表示新建的读写锁的 {@link ReadWriteLock}。
     */
    public static ReadWriteLock newReentrantReadWriteLock() {
        return new ReentrantReadWriteLock();
    }

    /**
     * 创建可重入锁。
     *
     * @return 表示新建的锁的 {@link Lock}。
     */
    public static Lock newReentrantLock() {
        return new ReentrantLock();
    }

    /**
     * 创建用于 {@code synchronized} 语句的锁对象。
     *
     * @return 表示新建的锁对象的 {@link Object}。
     */
    public static Object newSynchronizedLock() {
        return new Object();
    }

    /**
     * 在持有锁的情况下获取值。
     *
     * @param lock 表示锁的 {@link Lock}。
     * @param supplier 表示值的提供者的 {@link Supplier}{@code <}{@link T}{@code >}。
     * @param <T> 表示值的类型。
     * @return 表示提供的值的 {@link T}。
     */
    public static <T> T synchronize(Lock lock, Supplier<T> supplier) {
        lock.lock();
        try {
            return supplier.get();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 在持有锁的情况下执行操作。
     *
     * @param lock 表示锁的 {@link Lock}。
     * @param action 表示操作的 {@link Runnable}。
     */
    public static void synchronize(Lock lock, Runnable action) {
        lock.lock();
        try {
            action.run();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 在持有锁的情况下获取布尔值。
     *
     * @param lock 表示锁的 {@link Lock}。
     * @param supplier 表示布尔值的提供者的 {@link BooleanSupplier}。
     * @return 表示提供的布尔值的 {@code boolean}。
     */
    public static boolean synchronize(Lock lock, BooleanSupplier supplier) {
        lock.lock();
        try {
            return supplier.getAsBoolean();
        } finally {
            lock.unlock();
        }
    }
}
