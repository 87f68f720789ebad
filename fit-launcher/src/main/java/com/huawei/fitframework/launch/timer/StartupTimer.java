package com.huawei.fitframework.launch.timer;

/**
 * 表示 FIT 框架启动时间记录器，用以记录框架启动时间。
 */
public interface StartupTimer extends AutoCloseable {
    /**
     * 获取启动时的时间戳。
     *
     * @return 表示启动时间戳的 64 位整数。
     */
    long getStartTime();

    /**
     * This narrows close to throw no checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
