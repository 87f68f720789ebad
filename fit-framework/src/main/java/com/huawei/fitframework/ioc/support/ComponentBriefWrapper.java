/*
 * Forwards every ComponentBrief query to one wrapped brief, and its final methods keep subclasses
 * from changing the answers.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.ioc.ComponentBrief;

/**
 * toString uses the wrapped brief's own toString, not the ComponentBrief.toString format.
 */
class ComponentBriefWrapper implements ComponentBrief {
    private final ComponentBrief brief;

    private ComponentBriefWrapper(ComponentBrief brief) {
        this.brief = brief;
    }

    @Override
    public final String getComponentName() {
        return this.brief.getComponentName();
    }

    @Override
    public final Class<?> getComponentClass() {
        return this.brief.getComponentClass();
    }

    @Override
    public final boolean isSingleton() {
        return this.brief.isSingleton();
    }

    @Override
    public final String getStereotype() {
        return this.brief.getStereotype();
    }

    @Override
    public final String toString() {
        return this.brief.toString();
    }

    /**
     * Goes through ObjectUtils.mapIfNotNull rather than calling the constructor directly, so it is
     * not a plain constructor call on a null brief.
     */
    static ComponentBriefWrapper wrap(ComponentBrief brief) {
        return ObjectUtils.mapIfNotNull(brief, ComponentBriefWrapper::new);
    }
}
