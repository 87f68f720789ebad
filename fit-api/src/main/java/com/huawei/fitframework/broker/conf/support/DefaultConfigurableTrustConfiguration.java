/*
 * Holds four fitable ids named validate, before, after and error, and each starts as an empty
 * string. Each setter takes the shared lock, stores the id with "" as the null fallback and
 * returns this for chaining. Each getter returns its volatile field without locking.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableTrustConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;

/**
 * 表示 {@link ConfigurableTrustConfiguration} 的默认实现。
 *
 */
public class DefaultConfigurableTrustConfiguration implements ConfigurableTrustConfiguration {
    private volatile String validate;
    private volatile String before;
    private volatile String after;
    private volatile String error;
    /**
     * A single monitor serializes all four setters, while reads bypass it and rely on volatile
     * visibility.
     */
    private final Object lock = new byte[0];

    /**
     * 创建 {@link DefaultConfigurableTrustConfiguration} 类的新实例。
     */
    public DefaultConfigurableTrustConfiguration() {
        // Because every field starts at "", a getter called before its setter returns an empty
        // string, not null.
        this.validate = "";
        this.before = "";
        this.after = "";
        this.error = "";
    }

    @Override
    public ConfigurableTrustConfiguration validate(String fitableId) {
        synchronized (this.lock) {
            this.validate = ObjectUtils.nullIf(fitableId, "");
        }
        return this;
    }

    @Override
    public ConfigurableTrustConfiguration before(String fitableId) {
        synchronized (this.lock) {
            this.before = ObjectUtils.nullIf(fitableId, "");
        }
        return this;
    }

    @Override
    public ConfigurableTrustConfiguration after(String fitableId) {
        synchronized (this.lock) {
            this.after = ObjectUtils.nullIf(fitableId, "");
        }
        return this;
    }

    @Override
    public ConfigurableTrustConfiguration error(String fitableId) {
        synchronized (this.lock) {
            // Same pattern as the other setters: a null id is stored as the fallback "".
            this.error = ObjectUtils.nullIf(fitableId, "");
        }
        return this;
    }

    @Override
    public String validate() {
        return this.validate;
    }

    @Override
    public String before() {
        return this.before;
    }

    @Override
    public String after() {
        return this.after;
    }

    @Override
    public String error() {
        return this.error;
    }
}
