/*
 * Base for config center observers: every instance registers itself with the given listener during
 * construction, so subclasses never need to add themselves separately.
 */
package com.huawei.fitframework.conf.config.support;

import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.configcenter.ConfigCenterObserver;

/**
 * 表示配置中心观察者的抽象实现。
 */
abstract class AbstractConfigObserver implements ConfigCenterObserver {
    /**
     * 构造一个抽象配置变更观察者。
     *
     * @param configSubject 表示配置变更通知负责者的 {@link ConfigCenterListener}。
     */
    public AbstractConfigObserver(ConfigCenterListener configSubject) {
        configSubject.addConfigCenterObserver(this);
    }
}
