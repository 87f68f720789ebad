/*
 * Wraps Thread.sleep so callers need not handle InterruptedException; an interruption just ends
 * the sleep early.
 */
package com.huawei.fitframework.core.common.util;

/**
 * 为线程提供工具方法。
 */
public final class ThreadUtils {
    private ThreadUtils() {}

    /**
     * 使当前线程休眠指定毫秒数。休眠被中断时提前返回，并保留线程的中断状态。
     *
     * @param millis 表示休眠时间的毫秒数的 {@code long}。
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers to see.
            Thread.currentThread().interrupt();
        }
    }
}
