/*
 * Captures the wall-clock time in milliseconds once, at construction. It publishes that value as
 * the system property fit.startup.instant, so code without access to the timer can read it. close
 * removes the property again.
 */
package com.huawei.fitframework.launch.timer.support;

import com.huawei.fitframework.launch.timer.StartupTimer;

/**
 * 表示默认的 {@link StartupTimer 启动时间记录器}。
 */
public class DefaultStartupTimer implements StartupTimer {
    private static final String FIT_STARTUP_INSTANT = "fit.startup.instant";

    private final long startupTime;

    /**
     * 记录当前时间作为启动时间，并将其写入系统属性。
     */
    public DefaultStartupTimer() {
        this.startupTime = System.currentTimeMillis();
        // The property holds the millisecond count as decimal text.
        System.setProperty(FIT_STARTUP_INSTANT, String.valueOf(this.startupTime));
    }

    @Override
    public long getStartTime() {
        return this.startupTime;
    }

    @Override
    public void close() {
        System.clearProperty(FIT_STARTUP_INSTANT);
    }
}
