/*
 * Stores a rule route configuration as an id and a collection of policies, and both start empty.
 * Each setter writes under one shared lock and returns this. Getters read the volatile fields
 * directly, so they see the last completed write.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableRuleRouteConfiguration;
import com.huawei.fitframework.broker.conf.RuleRoutePolicy;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * 表示 {@link ConfigurableRuleRouteConfiguration} 的默认实现。
 *
 */
public class DefaultConfigurableRuleRouteConfiguration implements ConfigurableRuleRouteConfiguration {
    private volatile String id;
    private volatile Collection<RuleRoutePolicy> policies;
    /**
     * One monitor guards both setters, so an id write and a policies write never run at the same
     * time.
     */
    private final Object lock = new byte[0];

    /**
     * 创建 {@link DefaultConfigurableRuleRouteConfiguration} 类的新实例。
     */
    public DefaultConfigurableRuleRouteConfiguration() {
        this.id = "";
        this.policies = Collections.emptySet();
    }

    @Override
    public ConfigurableRuleRouteConfiguration id(String id) {
        synchronized (this.lock) {
            this.id = ObjectUtils.nullIf(id, "");
        }
        return this;
    }

    @Override
    public ConfigurableRuleRouteConfiguration policies(Collection<RuleRoutePolicy> policies) {
        synchronized (this.lock) {
            this.policies = ObjectUtils.nullIf(policies, Collections.emptySet());
        }
        return this;
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public Collection<RuleRoutePolicy> policies() {
        // Returns the stored collection reference as set: the caller's collection, or the empty
        // set when null was passed.
        return this.policies;
    }

    @Override
    public boolean containsPolicy(RuleRoutePolicy policy) {
        // A null policy yields false without consulting the collection.
        return policy != null && this.policies.contains(policy);
    }
}
