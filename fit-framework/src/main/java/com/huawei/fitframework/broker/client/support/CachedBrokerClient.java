/*
 * Wraps another BrokerClient and memoizes the proxies it returns, keyed by the lookup kind plus
 * its arguments. Routers, context-specific proxies and list results are not cached and go to the
 * wrapped client on every call. Keys are lists such as ["alias", class, alias], so two lookups
 * share an entry only when the kind and every argument match. The kind tag keeps a prefer lookup
 * apart from a default lookup for the same class. A null result is not stored, so a genericable
 * that has no fitable yet is looked up again on the next call.
 */
package com.huawei.fitframework.broker.client.support;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 表示缓存泛服务代理的 {@link BrokerClient}。
 * <p>只缓存得到的代理：某个泛服务暂时没有服务实现时不缓存，下次获取时重新查找。</p>
 */
public class CachedBrokerClient implements BrokerClient {
    private final BrokerClient brokerClient;
    /**
     * A concurrent map lets threads share entries. Keys built by Arrays.asList compare element by
     * element, so equal arguments hit the same entry.
     */
    private final Map<List<Object>, Object> proxies = new ConcurrentHashMap<>();

    /**
     * 使用被缓存的 {@link BrokerClient} 初始化 {@link CachedBrokerClient}。
     *
     * @param brokerClient 表示被缓存的 {@link BrokerClient}。
     */
    public CachedBrokerClient(BrokerClient brokerClient) {
        this.brokerClient = Validation.notNull(brokerClient, "The broker client to cache cannot be null.");
    }

    @Override
    public RouterV2 get(Class<?> genericableClass) {
        return this.brokerClient.get(genericableClass);
    }

    @Override
    public RouterV2 get4GenericInvoke(String genericableId) {
        return this.brokerClient.get4GenericInvoke(genericableId);
    }

    @Override
    public <T> T getProxy(Class<T> genericableClass) {
        return this.cached(Arrays.asList("prefer", genericableClass),
                () -> this.brokerClient.getProxy(genericableClass));
    }

    @Override
    public <T> T getProxy(Class<T> genericableClass, InvokeContext context) {
        // Not cached: every call that passes a context goes to the wrapped client and gets a fresh
        // proxy.
        return this.brokerClient.getProxy(genericableClass, context);
    }

    @Override
    public <T> T getProxyByAlias(Class<T> genericableClass, String alias) {
        return this.cached(Arrays.asList("alias", genericableClass, alias),
                () -> this.brokerClient.getProxyByAlias(genericableClass, alias));
    }

    @Override
    public <T> T getProxyByFitableId(Class<T> genericableClass, String fitableId) {
        return this.cached(Arrays.asList("fitable", genericableClass, fitableId),
                () -> this.brokerClient.getProxyByFitableId(genericableClass, fitableId));
    }

    @Override
    public <T> T getProxyByDefault(Class<T> genericableClass) {
        return this.cached(Arrays.asList("default", genericableClass),
                () -> this.brokerClient.getProxyByDefault(genericableClass));
    }

    @Override
    public <T> Map<String, T> list(Class<T> genericableClass) {
        return this.brokerClient.list(genericableClass);
    }

    /**
     * The supplier runs inside computeIfAbsent, so for a key that already holds a value the
     * wrapped client is not called again. The stored object is cast to whatever type the caller
     * expects.
     */
    private <T> T cached(List<Object> key, Supplier<T> supplier) {
        // computeIfAbsent stores nothing when the supplier returns null.
        return ObjectUtils.cast(this.proxies.computeIfAbsent(key, ignored -> supplier.get()));
    }
}
