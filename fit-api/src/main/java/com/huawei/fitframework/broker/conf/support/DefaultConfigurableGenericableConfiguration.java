/*
 * Holds one genericable's configuration: its name, type and tags, its params and fitables, and a
 * single trust object and route object created with it. Params and fitables live in
 * ConcurrentHashMaps and are created on demand by getOrCreate methods that pass this object as
 * their parent. A child's remove() therefore comes back here through removeParam or removeFitable.
 * Name, type and tags are written under a private lock and read through volatile fields, and the
 * collection getters for params and fitables return copies.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableFitableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableRouteConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableTrustConfiguration;
import com.huawei.fitframework.broker.conf.FitableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.GenericableType;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link ConfigurableGenericableConfiguration} 的默认实现。
 */
public class DefaultConfigurableGenericableConfiguration implements ConfigurableGenericableConfiguration {
    /**
     * Tag whose presence in tags makes localOnly() return true.
     */
    private static final String LOCAL_ONLY_TAG = "localOnly";

    /**
     * The parent is used only by remove() to unregister this genericable by id.
     */
    private final ConfigurableBrokerConfiguration parent;
    private final String id;
    private volatile String name;
    private volatile GenericableType type;
    private volatile Collection<String> tags;

    /**
     * Params are keyed by parameter name and fitables by fitable id.
     */
    private final Map<String, ConfigurableGenericableParamConfiguration> params;
    private final Map<String, ConfigurableFitableConfiguration> fitables;
    /**
     * Final and created in the constructor, so trust() and route() always return the same objects,
     * which configurators change in place.
     */
    private final ConfigurableTrustConfiguration trust;
    private final ConfigurableRouteConfiguration route;

    /**
     * Guards writes to name, type and tags; readers rely on volatile instead of this lock.
     */
    private final Object lock = new byte[0];

    /**
     * 使用父 {@code parent} 和 ID {@code id} 来创建 {@link DefaultConfigurableGenericableConfiguration} 的新实例。
     *
     * @param parent 表示父配置的 {@link ConfigurableBrokerConfiguration}。
     * @param id 表示服务配置的唯一标识的 {@link String}。
     * @throws IllegalArgumentException 当 {@code parent} 为 {@code null}，或 {@code id} 为 {@code null} 或空白字符时。
     */
    public DefaultConfigurableGenericableConfiguration(ConfigurableBrokerConfiguration parent, String id) {
        this.parent = Validation.notNull(parent, "The parent of a genericable configuration cannot be null.");
        this.id = Validation.notBlank(id, "The id of a genericable cannot be blank.");

        // Defaults are an empty name, GenericableType.DEFAULT and no tags, so the getters never
        // return null.
        this.name = "";
        this.type = GenericableType.DEFAULT;
        this.tags = Collections.emptySet();

        this.params = new ConcurrentHashMap<>();
        this.fitables = new ConcurrentHashMap<>();
        this.trust = new DefaultConfigurableTrustConfiguration();
        this.route = new DefaultConfigurableRouteConfiguration();
    }

    @Override
    public ConfigurableGenericableConfiguration name(String name) {
        synchronized (this.lock) {
            // null becomes "", keeping name() non-null.
            this.name = ObjectUtils.nullIf(name, "");
        }
        return this;
    }

    @Override
    public ConfigurableGenericableConfiguration type(GenericableType type) {
        synchronized (this.lock) {
            // null becomes GenericableType.DEFAULT.
            this.type = ObjectUtils.nullIf(type, GenericableType.DEFAULT);
        }
        return this;
    }

    @Override
    public ConfigurableGenericableConfiguration tags(Collection<String> tags) {
        synchronized (this.lock) {
            // Replaces the tag collection rather than merging it;
            // AbstractConfigurationConfigurator builds the union before calling this.
            this.tags = ObjectUtils.nullIf(tags, Collections.emptySet());
        }
        return this;
    }

    @Override
    public ConfigurableGenericableParamConfiguration getOrCreateParam(String name) {
        // The name is validated before computeIfAbsent, so a blank name throws and never becomes a
        // key. An existing param is returned unchanged.
        return this.params.computeIfAbsent(Validation.notBlank(name, "The name of parameter cannot be blank."),
                key -> new DefaultConfigurableGenericableParamConfiguration(this, key));
    }

    @Override
    public ConfigurableFitableConfiguration getOrCreateFitable(String fitableId) {
        // Fitables follow the same pattern: blank ids throw and existing entries are reused.
        return this.fitables.computeIfAbsent(Validation.notBlank(fitableId, "The id of fitable cannot be blank."),
                key -> new DefaultConfigurableFitableConfiguration(this, key));
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public GenericableType type() {
        return this.type;
    }

    @Override
    public ConfigurableTrustConfiguration trust() {
        return this.trust;
    }

    @Override
    public ConfigurableRouteConfiguration route() {
        return this.route;
    }

    @Override
    public Collection<GenericableParamConfiguration> params() {
        // Copies the values, so callers get a snapshot that later changes do not affect.
        return new ArrayList<>(this.params.values());
    }

    @Override
    public Optional<GenericableParamConfiguration> param(String name) {
        // Blank names are treated as absent rather than looked up.
        return StringUtils.isBlank(name)
                ? Optional.empty()
                : Optional.ofNullable(this.params.get(name));
    }

    @Override
    public Collection<String> tags() {
        return this.tags;
    }

    @Override
    public boolean containsTag(String tag) {
        // A blank tag is never reported as present.
        return StringUtils.isNotBlank(tag) && this.tags.contains(tag);
    }

    @Override
    public Collection<FitableConfiguration> fitables() {
        return new ArrayList<>(this.fitables.values());
    }

    @Override
    public Optional<FitableConfiguration> fitable(String fitableId) {
        return StringUtils.isBlank(fitableId)
                ? Optional.empty()
                : Optional.ofNullable(this.fitables.get(fitableId));
    }

    @Override
    public void removeParam(String name) {
        if (StringUtils.isNotBlank(name)) {
            this.params.remove(name);
        }
    }

    @Override
    public void removeFitable(String fitableId) {
        if (StringUtils.isNotBlank(fitableId)) {
            this.fitables.remove(fitableId);
        }
    }

    @Override
    public void clearFitables() {
        // Empties the map; fitables already handed out stay usable objects but are no longer
        // reachable through fitable or fitables.
        this.fitables.clear();
    }

    @Override
    public void clearTags() {
        synchronized (this.lock) {
            // Tags are replaced with a fresh empty set under the lock, as with the other tag
            // writes.
            this.tags = Collections.emptySet();
        }
    }

    @Override
    public void clearParams() {
        this.params.clear();
    }

    @Override
    public void remove() {
        // Asks the parent broker configuration to drop this genericable by its id.
        this.parent.removeGenericable(this.id());
    }

    @Override
    public boolean localOnly() {
        // Recomputed from tags on each call, so adding or clearing the localOnly tag changes the
        // result at once.
        return this.containsTag(LOCAL_ONLY_TAG);
    }
}
