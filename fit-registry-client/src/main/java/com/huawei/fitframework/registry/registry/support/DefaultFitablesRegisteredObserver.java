/*
 * Relays the framework's "service implementations registered" event to a set of
 * application-startup-completed observers. Construction subscribes the instance to the given
 * registration listener; observers must be added through addObserver before that event fires to be
 * notified.
 */
package com.huawei.fitframework.registry.registry.support;

import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedListener;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedObserver;
import com.huawei.fitframework.runtime.FitablesRegisteredListener;
import com.huawei.fitframework.runtime.FitablesRegisteredObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * 表示服务实现注册完成后的时机的监听器。
 */
@Fitable
@Alias("default")
public class DefaultFitablesRegisteredObserver implements FitablesRegisteredObserver,
        ApplicationStartupCompletedListener {
    /**
     * A HashSet, so adding the same observer twice keeps one entry, and notification order does
     * not follow insertion order.
     */
    private final Set<ApplicationStartupCompletedObserver> applicationStartupCompletedObservers = new HashSet<>();

    /**
     * 默认通知框架进行应用启动完成的通知的监听器。
     *
     * @param fitablesRegisteredListener 表示服务实现注册完成的监听器的 {@link FitablesRegisteredListener}。
     */
    public DefaultFitablesRegisteredObserver(final FitablesRegisteredListener fitablesRegisteredListener) {
        // Registering during construction means no separate subscribe call is needed for
        // onFitablesRegistered to be called back.
        fitablesRegisteredListener.addObserver(this);
    }

    /**
     * 表示服务实现注册完成后的通知方法。
     */
    @Override
    public void onFitablesRegistered() {
        // Only observers present at this moment are called; one added afterwards misses this
        // event.
        this.applicationStartupCompletedObservers.forEach(ApplicationStartupCompletedObserver::onApplicationStartupCompleted);
    }

    public void addObserver(ApplicationStartupCompletedObserver observer) {
        // A null observer is rejected here, before it can reach the set.
        Validation.notNull(observer, "No observer.");
        this.applicationStartupCompletedObservers.add(observer);
    }
}
