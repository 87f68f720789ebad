/*
 * Holds genericable configurations keyed by id in a ConcurrentHashMap and creates them on demand.
 * Lookups treat blank ids as absent.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableBrokerConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableGenericableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link ConfigurableBrokerConfiguration} 的默认实现。
 */
public class DefaultConfigurableBrokerConfiguration implements ConfigurableBrokerConfiguration {
    /**
     * Keyed by genericable id; every value is created by getOrCreateGenericable with this object
     * as its parent.
     */
    private final Map<String, ConfigurableGenericableConfiguration> genericables = new ConcurrentHashMap<>();

    @Override
    public Collection<GenericableConfiguration> genericables() {
        // Returns a snapshot copy, so later additions or removals do not change the returned list.
        return new ArrayList<>(this.genericables.values());
    }

    @Override
    public Optional<GenericableConfiguration> genericable(String genericableId) {
        return StringUtils.isBlank(genericableId)
                ? Optional.empty()
                : Optional.ofNullable(this.genericables.get(genericableId));
    }

    @Override
    public ConfigurableGenericableConfiguration getOrCreateGenericable(String genericableId) {
        // The id is checked for blank before computeIfAbsent, so a blank id throws instead of
        // becoming a key. computeIfAbsent creates at most one instance per id, even under
        // concurrent calls.
        return this.genericables.computeIfAbsent(Validation.notBlank(genericableId,
                        "The id of a genericable cannot be blank"),
                key -> new DefaultConfigurableGenericableConfiguration(this, key));
    }

    @Override
    public void removeGenericable(String genericableId) {
        // Blank ids are ignored rather than rejected.
        if (StringUtils.isNotBlank(genericableId)) {
            this.genericables.remove(genericableId);
        }
    }
}
