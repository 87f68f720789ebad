/*
 * Layered configuration lookup: an optional high-priority unit comes first, then the unit
 * installed for the requesting class loader, then the unit for the loader that loaded
 * DefaultConfig itself. Units are kept per loader in a ConcurrentHashMap, so installs and removals
 * may run alongside lookups.
 */
package com.huawei.fitframework.conf.support;

import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 为 {@link Config} 提供默认实现。
 */
public class DefaultConfig implements Config {
    private final ConfigUnit highPriorityUnit;
    /**
     * ConcurrentHashMap rejects null keys and values, so a null loader is refused and a null unit
     * is turned into removal before any put.
     */
    private final Map<ClassLoader, ConfigUnit> units;

    /**
     * 创建不含高优先级配置的 {@link DefaultConfig}。
     */
    public DefaultConfig() {
        this(null);
    }

    /**
     * 使用高优先级配置单元创建 {@link DefaultConfig}。
     *
     * @param highPriorityUnit 表示高优先级配置的 {@link ConfigUnit}。
     */
    public DefaultConfig(ConfigUnit highPriorityUnit) {
        this.highPriorityUnit = highPriorityUnit;
        this.units = new ConcurrentHashMap<>();
    }

    @Override
    public void installUnit(ClassLoader loader, ConfigUnit unit) {
        Validation.notNull(loader, "The class loader associated with config unit to install cannot be null.");
        if (unit == null) {
            // Installing null removes the loader's unit rather than storing null.
            this.uninstallUnit(loader);
        } else {
            this.units.put(loader, unit);
        }
    }

    @Override
    public void uninstallUnit(ClassLoader loader) {
        Validation.notNull(loader, "The class loader associated with config unit to uninstall cannot be null.");
        this.units.remove(loader);
    }

    @Override
    public Object get(ClassLoader loader, String key) {
        // A null from any layer, whether from a missing unit or a missing key, falls through to
        // the next layer. A key set to null in a higher layer therefore cannot hide a lower one.
        Object value = get(this.highPriorityUnit, key);
        if (value == null) {
            value = get(this.units.get(loader), key);
        }
        // Skipped when the caller's loader is the framework's own, since that unit was already
        // consulted.
        if (value == null && loader != this.getClass().getClassLoader()) {
            value = get(this.units.get(this.getClass().getClassLoader()), key);
        }
        return value;
    }

    private static Object get(ConfigUnit unit, String key) {
        // A null unit yields null, so absent layers need no separate check.
        return ObjectUtils.mapIfNotNull(unit, configUnit -> configUnit.get(key));
    }
}
