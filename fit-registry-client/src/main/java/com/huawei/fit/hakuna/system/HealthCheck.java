/*
 * Reports whether framework startup has finished: the constructor subscribes to a registration
 * listener, whose callback sets a volatile flag, and the readiness fitable fails until that flag
 * is set.
 */
package com.huawei.fit.hakuna.system;

import com.huawei.fit.hakuna.system.debugger.FrameworkReady;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.FitablesRegisteredListener;
import com.huawei.fitframework.runtime.FitablesRegisteredObserver;

/**
 * 用于检查和返回框架Accessor状态的类
 */
@FitableSuite
public class HealthCheck implements FitablesRegisteredObserver {
    /**
     * Volatile so a flag set on the callback's thread is seen by threads calling frameworkReady.
     */
    private volatile boolean isRegistered = false;

    /**
     * 创建实例并注册为Fitables注册完成的观察者
     *
     * @param fitablesRegisteredListener Fitables注册完成监听者
     */
    public HealthCheck(final FitablesRegisteredListener fitablesRegisteredListener) {
        // Without this subscription the flag never turns true and every readiness call throws.
        fitablesRegisteredListener.addObserver(this);
    }

    /**
     * 检查返回框架Accessor状态
     *
     * @return 表示Framework启动完成状态的{@link Boolean}
     */
    @Fitable(id = "16d273e2966b43f48ed7cef1e081727e", generic = FrameworkReady.class)
    public Boolean frameworkReady() {
        // Not-ready is reported only by this IllegalStateException, never by returning false.
        Validation.isTrue(this.isRegistered, () -> new IllegalStateException("Fitables are not registered completely."));
        return true;
    }

    /**
     * Fitables注册完成回调。
     */
    @Override
    public void onFitablesRegistered() {
        // Nothing resets the flag, so readiness stays true once set, and repeated callbacks change
        // nothing.
        this.isRegistered = true;
    }
}
