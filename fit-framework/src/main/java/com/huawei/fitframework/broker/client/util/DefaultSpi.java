/*
 * Resolves invocation targets for a genericable, version and fitable triple, and builds the local
 * application instance. Both jobs are delegated to proxies from the proxy factory, and
 * EndpointUtils converts the results. lookup first checks the triple against the configured
 * registry services. If it matches, it returns the registry's own addresses, fetched through the
 * broker client. Otherwise it calls the first local fitable of a fixed genericable with a Fitable
 * descriptor and flattens the returned application instances into targets. The factory and config
 * are checked for null in the constructor and are only read afterwards.
 */
package com.huawei.fitframework.broker.client.util;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fit.registry.GetRegistryAddresses;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.broker.NoAvailableFitableException;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.data.AvailableService;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link Spi} 提供默认实现。
 */
@Slf4j
public class DefaultSpi implements com.huawei.fitframework.broker.client.util.Spi {
    /**
     * Config key whose value is read as a list of maps; isRegistryFitable turns each map into an
     * AvailableService and compares it with the requested triple.
     */
    private static final String REGISTRY_AVAILABLE_SERVICES = "matata.registry.available-services";

    /**
     * Supplies the local proxies used by both lookup paths and getLocalApplicationInstance, and
     * the broker client used by getRegistryAddresses.
     */
    private final ProxyFactory factory;
    private final Config config;

    /**
     * 使用代理工厂来初始化 {@link DefaultSpi} 的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param config 表示 SPI 所需的配置信息的 {@link Config}。
     * @throws IllegalArgumentException 当 {@code factory} 或 {@code config} 为 {@code null} 时。
     */
    public DefaultSpi(ProxyFactory factory, Config config) {
        this.factory = Validation.notNull(factory, "The proxy factory of SPI cannot be null.");
        this.config = Validation.notNull(config, "The configuration of SPI cannot be null.");
    }

    @Override
    public List<Target> lookup(String genericableId, String genericableVersion, String fitableId) {
        // A blank fitable id fails here, before any configuration or proxy is touched; the message
        // formats genericableId into {0}.
        Validation.notBlank(fitableId,
                "fitable id is required when lookup genericable[{0}]",
                genericableId);
        // A match short-circuits the lookup: the registry's own endpoints are returned and the
        // fitable-address proxy below is never called.
        if (isRegistryFitable(genericableId, genericableVersion, fitableId)) {
            return this.getRegistryEndpoints();
        } else {
            // The fitable version is always set to "1.0.0", so the query never carries a version
            // chosen by the caller.
            Fitable fitable =
                    Fitable.builder().genericableId(genericableId).genericableVersion(genericableVersion).fitableId(fitableId).fitableVersion("1.0.0").build();
            // Only the first local fitable id of the fixed genericable is used; if it has no local
            // fitables, NoAvailableFitableException is thrown naming that genericable id.
            Proxy getFitableAddresses = factory.listLocalFitableIds("bcad5d59d90b4ee88f195cd7356389fc")
                    .stream()
                    .findFirst()
                    .map(localFitableId -> this.factory.getLocalProxy("bcad5d59d90b4ee88f195cd7356389fc", localFitableId))
                    .orElseThrow(() -> new NoAvailableFitableException("bcad5d59d90b4ee88f195cd7356389fc",
                            StringUtils.format("No available fitable found. [genericableId={0}]",
                                    "bcad5d59d90b4ee88f195cd7356389fc")));
            FitableInstance fitableInstance;
            // The argument array holds only the Fitable descriptor, and the result is cast, so a
            // return value of another type raises ClassCastException.
            fitableInstance = (FitableInstance) getFitableAddresses.execute(new Object[]{fitable});
            // A null result, or a null or empty instance list, yields an empty list. Otherwise
            // each instance expands through toTargets and the results are concatenated; two
            // instances, each with one worker holding two addresses, give four targets.
            return Optional.ofNullable(fitableInstance)
                    .map(FitableInstance::getApplicationInstances)
                    .filter(CollectionUtils::isNotEmpty)
                    .map(applicationInstances -> applicationInstances.stream()
                            .map(EndpointUtils::toTargets)
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList()))
                    .orElse(Collections.emptyList());
        }
    }

    @Override
    public ApplicationInstance getLocalApplicationInstance() {
        List<Address> addresses;
        // Every local fitable of this second fixed genericable is run with no arguments; results
        // that are not Address instances, null included, are dropped by the isInstance filter.
        addresses = this.factory.listLocalFitableIds("8f69322009a8411ca7df1e3a67a856e5")
                .stream()
                .map(fitableId -> this.factory.getLocalProxy("8f69322009a8411ca7df1e3a67a856e5", fitableId))
                .map(proxy -> proxy.execute(new Object[0]))
                .filter(Address.class::isInstance)
                .map(Address.class::cast)
                .collect(Collectors.toList());
        // An empty address list produces an ApplicationInstance built with no fields set.
        return EndpointUtils.toApplicationInstance(addresses);
    }

    private boolean isRegistryFitable(String genericableId, String genericableVersion, String fitableId) {
        // The unchecked cast assumes the configured value is a list of string maps; an empty list
        // makes anyMatch return false.
        List<Map<String, String>> registryServicesConfig =
                ObjectUtils.cast(this.config.get(this, REGISTRY_AVAILABLE_SERVICES));
        return registryServicesConfig.stream()
                .map(AvailableService::new)
                .anyMatch(service -> service.isEquals(genericableId, genericableVersion, fitableId));
    }

    private List<Target> getRegistryEndpoints() {
        // Null addresses are removed before conversion; toTarget always returns a present
        // Optional, so every remaining address becomes one target.
        return this.getRegistryAddresses().stream()
                .filter(Objects::nonNull)
                .map(EndpointUtils::toTarget)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private List<Address> getRegistryAddresses() {
        GetRegistryAddresses getRegistryAddresses;
        // The proxy is resolved through the broker client's default route rather than from the
        // local proxies used elsewhere.
        getRegistryAddresses = this.factory.getBrokerClient().getProxyByDefault(GetRegistryAddresses.class);
        try {
            List<Address> addresses = getRegistryAddresses.process();
            log.debug("Get registry addresses: {}.", addresses);
            return addresses;
        } catch (Exception e) {
            log.error("Fail to get registry addresses: {}.", ExceptionUtils.getReason(e));
            log.debug("Fail to get registry addresses.", e);
            return Collections.emptyList();
        }
    }
}
