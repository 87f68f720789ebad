/*
 * Applies an already-read load-balance key-value map to a LoadBalanceConfig. The values are
 * expected as nested maps of the form genericables, then genericableId, then load-balance mapped
 * to a fitable id. Each id gets a genericable entry, created or reused, and its load-balance value
 * is set. Malformed shapes are logged rather than thrown, and the file is kept only to name the
 * source in those messages.
 */
package com.huawei.fit.plugin.gateway.config;

import com.huawei.fit.plugin.gateway.config.entity.LoadBalanceConfig;
import com.huawei.fit.plugin.gateway.config.entity.LoadBalanceGenericableConfig;
import com.huawei.fitframework.broker.conf.util.ValueUtils;
import com.huawei.fitframework.core.common.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * LoadBalance 配置器。
 *
 */
@Slf4j
public class LoadBalanceConfigurator {
    private static final String LOAD_BALANCE_KEY = "load-balance";

    @Getter
    private final Map<String, Object> values;

    @Getter
    private final File file;

    /**
     * 使用配置数据和数据源的位置构建。
     *
     * @param values 表示配置数据的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @param file 表示数据源的位置的 {@link File}。
     */
    public LoadBalanceConfigurator(Map<String, Object> values, File file) {
        this.values = values;
        this.file = file;
    }

    /**
     * 将配置数据注入到 LoadBalance 配置。
     *
     * @param config 表示 LoadBalance 配置的 {@link LoadBalanceConfig}。
     * @return 表示解析的 genericableId 的集合的 {@link Set}{@code <}{@link String}{@code >}。
     */
    public Set<String> configure(LoadBalanceConfig config) {
        // Without a "genericables" key nothing is configured and an empty set is returned, logged
        // only at debug level.
        Map<String, Object> genericables = ValueUtils.cast(this.values.get("genericables"));
        if (genericables == null) {
            log.debug(
                    "Incorrect format of load balance config file: no 'genericables' key prefix. [path={}, "
                            + "format=genericables.${genericableId}.load-balance=${load-balance-fitable-id}]",
                    FileUtils.path(this.file));
            return Collections.emptySet();
        }
        genericables.forEach((genericableId, value) -> configGenericable(config, genericableId, ValueUtils.cast(value)));
        // The returned ids include those that were skipped for lacking a load-balance sub-key.
        return genericables.keySet();
    }

    private void configGenericable(LoadBalanceConfig config, String genericableId, Map<String, Object> values) {
        // The entry is created before the key check, so an id without a load-balance sub-key still
        // ends up in the config, with no load-balance value set.
        LoadBalanceGenericableConfig loadBalanceGenericableConfig = config.getOrCreateGenericable(genericableId);
        if (!values.containsKey(LOAD_BALANCE_KEY)) {
            log.warn(
                    "Incorrect format of load balance config file: no 'load-balance' sub-key. [genericableId={}, "
                            + "path={}, format=genericables.${genericableId}.load-balance=${load-balance-fitable-id}]",
                    genericableId,
                    FileUtils.path(this.file));
            return;
        }
        loadBalanceGenericableConfig.setLoadBalance(ValueUtils.stringValue(values, LOAD_BALANCE_KEY, null));
    }
}
