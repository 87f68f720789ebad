/*
 * Holds a route configuration made of a default fitable id that can be reset in place and a rule
 * configuration created once in the constructor. Setters return this for chaining, and reads of
 * the volatile id take no lock.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableRouteConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableRuleRouteConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;

/**
 * 表示 {@link ConfigurableRouteConfiguration} 的默认实现。
 *
 */
public class DefaultConfigurableRouteConfiguration implements ConfigurableRouteConfiguration {
    private final ConfigurableRuleRouteConfiguration rule;
    private volatile String defaultFitable;
    /**
     * A fresh byte array serves only as the private monitor for writes to defaultFitable.
     */
    private final Object defaultFitableLock = new byte[0];

    /**
     * 初始化 {@link DefaultConfigurableRouteConfiguration} 类的新实例。
     */
    public DefaultConfigurableRouteConfiguration() {
        this.defaultFitable = "";
        this.rule = new DefaultConfigurableRuleRouteConfiguration();
    }

    @Override
    public ConfigurableRouteConfiguration defaultFitable(String fitableId) {
        synchronized (this.defaultFitableLock) {
            // Passing "" to nullIf as the fallback keeps a null id from being stored, so the
            // getter returns a string.
            this.defaultFitable = ObjectUtils.nullIf(fitableId, "");
        }
        return this;
    }

    @Override
    public String defaultFitable() {
        return this.defaultFitable;
    }

    @Override
    public ConfigurableRuleRouteConfiguration rule() {
        return this.rule;
    }
}
