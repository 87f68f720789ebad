/*
 * Keeps proxies in a two-level concurrent map from genericable id to fitable id. Writes through
 * the registry view replace any proxy with the same ids. The supplier-based get creates a proxy
 * only when none exists and, if two threads race, keeps the one stored first. Listing identities
 * flattens both levels into pairs.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * 为 {@link ProxyRepository} 提供默认实现，按泛服务标识和服务实现标识存储代理。
 */
public class DefaultProxyRepository implements ProxyRepository {
    @Getter
    private final String name;
    /**
     * The outer key is the genericable id and the inner key the fitable id; inner maps are created
     * on first use and never removed here.
     */
    private final Map<String, Map<String, Proxy>> proxies;

    /**
     * 使用仓库名称初始化 {@link DefaultProxyRepository}。
     *
     * @param name 表示仓库名称的 {@link String}。
     */
    public DefaultProxyRepository(String name) {
        this.name = Validation.notBlank(name, "The name of proxy repository cannot be blank.");
        this.proxies = new ConcurrentHashMap<>();
    }

    @Override
    public Registry getRegistry() {
        // The registry is a method reference to store, so registering through it writes into this
        // repository.
        return this::store;
    }

    private void store(String genericableId, String fitableId, Proxy proxy) {
        // A later proxy with the same ids replaces the earlier one.
        this.proxies.computeIfAbsent(genericableId, key -> new ConcurrentHashMap<>()).put(fitableId, proxy);
    }

    @Override
    public List<BundleIdentity> getFitableIdentities() {
        return this.proxies.entrySet()
                .stream()
                .flatMap(entry -> entry.getValue()
                        .keySet()
                        .stream()
                        .map(fitableId -> BundleIdentity.create(entry.getKey(), fitableId)))
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Proxy> get(String genericableId, String fitableId) {
        // An unknown genericable or fitable yields an empty result.
        return Optional.ofNullable(this.proxies.get(genericableId)).map(fitables -> fitables.get(fitableId));
    }

    @Override
    public Proxy get(String genericableId, String fitableId, Supplier<Proxy> factory) {
        Optional<Proxy> existing = this.get(genericableId, fitableId);
        if (existing.isPresent()) {
            return existing.get();
        }
        // The supplier runs outside any lock, so under contention it may run more than once; a
        // null from it becomes an IllegalStateException.
        Proxy proxy = Validation.notNull(factory.get(),
                () -> new IllegalStateException("The proxy created by factory cannot be null."));
        Proxy previous = this.proxies.computeIfAbsent(genericableId, key -> new ConcurrentHashMap<>())
                .putIfAbsent(fitableId, proxy);
        // putIfAbsent returns the proxy another thread stored first; returning that proxy gives
        // every caller one instance per id pair.
        return previous != null ? previous : proxy;
    }
}
