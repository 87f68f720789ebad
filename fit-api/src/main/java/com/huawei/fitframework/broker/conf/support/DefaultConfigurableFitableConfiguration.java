/*
 * Stores the settings of one fitable under a genericable: aliases, tags and a degradation fitable
 * id, each replaced wholesale by its setter. Writers synchronise on a private lock, while readers
 * go through volatile fields without locking. remove() asks the parent genericable to drop this
 * fitable by id.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableFitableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collection;
import java.util.Collections;

/**
 * {@link ConfigurableFitableConfiguration} 的默认实现。
 */
public class DefaultConfigurableFitableConfiguration implements ConfigurableFitableConfiguration {
    /**
     * The parent is used only by remove() to detach this fitable.
     */
    private final ConfigurableGenericableConfiguration parent;
    private final String id;
    /**
     * Volatile so readers see the latest reference written under the lock without taking the lock
     * themselves.
     */
    private volatile Collection<String> aliases;
    private volatile Collection<String> tags;
    private volatile String degradationFitable;

    /**
     * A private monitor, so outside code cannot synchronize on it.
     */
    private final Object lock = new byte[0];

    /**
     * 使用父 {@code parent} 和 {@code id} 来创建 {@link DefaultConfigurableFitableConfiguration} 的新实例。
     *
     * @param parent 表示父配置的 {@link ConfigurableGenericableConfiguration}。
     * @param id 表示实现的配置的唯一标识的 {@link String}。
     * @throws IllegalArgumentException 当 {@code parent} 为 {@code null}，或 {@code id} 为 {@code null} 或空白字符时。
     */
    public DefaultConfigurableFitableConfiguration(ConfigurableGenericableConfiguration parent, String id) {
        this.parent = Validation.notNull(parent, "The parent of fitable configuration cannot be null.");
        this.id = Validation.notBlank(id, "The id of fitable cannot be blank.");

        // These defaults keep the getters non-null: empty sets and an empty degradation id.
        this.aliases = Collections.emptySet();
        this.tags = Collections.emptySet();
        this.degradationFitable = "";
    }

    @Override
    public ConfigurableFitableConfiguration aliases(Collection<String> aliases) {
        synchronized (this.lock) {
            // A null argument is stored as an empty set, so aliases() and containsAlias never see
            // null.
            this.aliases = ObjectUtils.nullIf(aliases, Collections.emptySet());
        }
        return this;
    }

    @Override
    public ConfigurableFitableConfiguration tags(Collection<String> tags) {
        synchronized (this.lock) {
            this.tags = ObjectUtils.nullIf(tags, Collections.emptySet());
        }
        return this;
    }

    @Override
    public ConfigurableFitableConfiguration degradationFitable(String degradationFitableId) {
        synchronized (this.lock) {
            // null becomes "", so degradationFitable() never returns null.
            this.degradationFitable = ObjectUtils.nullIf(degradationFitableId, "");
        }
        return this;
    }

    @Override
    public void remove() {
        this.parent.removeFitable(this.id);
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public Collection<String> aliases() {
        return this.aliases;
    }

    @Override
    public boolean containsAlias(String alias) {
        // A blank alias is reported as absent without consulting the set.
        return StringUtils.isNotBlank(alias) && this.aliases.contains(alias);
    }

    @Override
    public Collection<String> tags() {
        return this.tags;
    }

    @Override
    public boolean containsTag(String tag) {
        return StringUtils.isNotBlank(tag) && this.tags.contains(tag);
    }

    @Override
    public String degradationFitable() {
        return this.degradationFitable;
    }
}
