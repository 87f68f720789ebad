/*
 * Stores one parameter's settings for a genericable: its index, a type string and named tagger
 * configurations. Taggers are created on demand in a ConcurrentHashMap with this param as their
 * parent. Index and type are written under a private lock and read through volatile fields.
 * remove() detaches the param from its parent genericable by name.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableTaggerConfiguration;
import com.huawei.fitframework.broker.conf.TaggerConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link ConfigurableGenericableParamConfiguration} 的默认实现。
 */
public class DefaultConfigurableGenericableParamConfiguration implements ConfigurableGenericableParamConfiguration {
    private final ConfigurableGenericableConfiguration parent;
    private final String name;
    /**
     * Index starts at 0 and accepts any int; no range check is made here.
     */
    private volatile int index;
    private volatile String type;
    private final Map<String, ConfigurableTaggerConfiguration> taggers;
    /**
     * A private monitor guarding writes to index and type.
     */
    private final Object lock = new byte[0];

    /**
     * 使用父配置和参数名称来创建 {@link DefaultConfigurableGenericableParamConfiguration} 的新实例。
     *
     * @param parent 表示父配置的 {@link ConfigurableGenericableConfiguration}。
     * @param name 表示参数的名称的 {@link String}。
     * @throws IllegalArgumentException 当 {@code parent} 为 {@code null}，或 {@code name} 为 {@code null} 或空白字符时。
     */
    public DefaultConfigurableGenericableParamConfiguration(ConfigurableGenericableConfiguration parent, String name) {
        this.parent = Validation.notNull(parent, "The parent of a param configuration cannot be null.");
        this.name = Validation.notBlank(name, "The name of a param configuration cannot be blank.");

        this.index = 0;
        this.type = "";
        this.taggers = new ConcurrentHashMap<>();
    }

    @Override
    public ConfigurableGenericableParamConfiguration index(int index) {
        synchronized (this.lock) {
            // The write is synchronized like the other setters, while reads rely on volatile.
            this.index = index;
        }
        return this;
    }

    @Override
    public ConfigurableGenericableParamConfiguration type(String type) {
        synchronized (this.lock) {
            // null becomes "", keeping type() non-null.
            this.type = ObjectUtils.nullIf(type, "");
        }
        return this;
    }

    @Override
    public ConfigurableTaggerConfiguration getOrCreateTagger(String taggerId) {
        // Validated before computeIfAbsent, so a blank id throws and is never used as a key.
        // Existing taggers are reused.
        Validation.notBlank(taggerId, "The id of tagger cannot be blank.");
        return this.taggers.computeIfAbsent(taggerId, key -> new DefaultConfigurableTaggerConfiguration(this, key));
    }

    @Override
    public void removeTagger(String taggerId) {
        // Blank ids are ignored.
        if (StringUtils.isNotBlank(taggerId)) {
            this.taggers.remove(taggerId);
        }
    }

    @Override
    public void remove() {
        // Delegates to the parent genericable, which removes the entry under this name.
        this.parent.removeParam(this.name());
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public int index() {
        return this.index;
    }

    @Override
    public String type() {
        return this.type;
    }

    @Override
    public Collection<TaggerConfiguration> taggers() {
        // Returns a copy, so the caller's list is unaffected by later additions or removals.
        return new ArrayList<>(this.taggers.values());
    }

    @Override
    public Optional<TaggerConfiguration> tagger(String taggerId) {
        // Blank ids are treated as absent without a map lookup.
        if (StringUtils.isBlank(taggerId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.taggers.get(taggerId));
    }
}
