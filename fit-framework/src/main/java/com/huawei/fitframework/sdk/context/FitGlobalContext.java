/*
 * Keeps string key-value pairs per thread and exposes them as Fitable operations: get, put,
 * remove, list, restore and clear all go through ThreadLocalUtils on one ThreadLocal map. Route
 * context is not a separate store. Its methods prefix each key with ROUTE_CONTEXT_PREFIX and reuse
 * the global methods, so route entries also appear, prefixed, in getAllGlobalContext.
 * clearRouteContext and getAllRouteContext both work from the pair list that getAllGlobalContext
 * builds. Entries are visible only to the thread that wrote them, unless restoreGlobalContext
 * writes them into another thread.
 */
package com.huawei.fitframework.sdk.context;

import com.huawei.fit.hakuna.system.context.worldwide.ClearRouteContext;
import com.huawei.fit.hakuna.system.context.worldwide.GetAllRouteContext;
import com.huawei.fit.hakuna.system.context.worldwide.GetRouteContext;
import com.huawei.fit.hakuna.system.context.worldwide.PutRouteContext;
import com.huawei.fit.hakuna.system.context.worldwide.RemoveRouteContext;
import com.huawei.fit.sdk.context.ClearGlobalContext;
import com.huawei.fit.sdk.context.GetAllGlobalContext;
import com.huawei.fit.sdk.context.GetGlobalContext;
import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fit.sdk.context.RestoreGlobalContext;
import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fit.sdk.context.entity.Pair;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 线程安全的{@link Map}Hold各种全局变量。
 * <p>利用 {@link ThreadLocal} 实现。</p>
 */
@FitableSuite
public class FitGlobalContext {
    /**
     * Marks route entries inside the shared map: a route key "zone" is stored as "fit.route.zone".
     */
    private static final String ROUTE_CONTEXT_PREFIX = "fit.route.";

    /**
     * There is one map per thread and per instance. withInitial creates it empty on first access,
     * and again after clear or after the last entry is removed, since both drop the thread's
     * value.
     */
    private final ThreadLocal<Map<String, String>> globalContext =
            ThreadLocal.withInitial(HashMap::new);

    /**
     * 获取指定Key的全局上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @return 表示Key对应的Value的字符串类型。
     */
    @Fitable(generic = GetGlobalContext.class, id = "e816cc15191e48449e2ae0f7285cf3e6")
    public String getGlobalContext(String key) {
        // Returns null both when the key is blank and when it has no entry, so callers cannot tell
        // those two cases apart.
        return ThreadLocalUtils.get(this.globalContext, key).orElse(null);
    }

    /**
     * 添加指定Key、Value的全局上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @param value 表示Key对应的Value的字符串类型。
     * @return 表示是否成功添加的布尔类型。
     */
    @Fitable(generic = PutGlobalContext.class, id = "943fc545d96c4ca3bcefea5b606de7ce")
    public Boolean putGlobalContext(String key, String value) {
        // Returns false only for a blank key. A null value returns true yet stores nothing and
        // leaves any earlier value in place.
        return ThreadLocalUtils.put(this.globalContext, key, value);
    }

    /**
     * 移除指定Key的全局上下文信息。
     *
     * @param key 表示指定Key的字符串类型。
     * @return 表示是否成功移除的布尔类型。
     */
    @Fitable(generic = RemoveGlobalContext.class, id = "2f5925f102164629b785771875cff402")
    public Boolean removeGlobalContext(String key) {
        // Returns false only for a blank key. A missing key still returns true, and removing the
        // last entry drops the thread's map altogether.
        return ThreadLocalUtils.remove(this.globalContext, key);
    }

    /**
     * 获取全部全局上下文信息。
     *
     * @return 表示全部全局上下文信息的{@link GlobalContext}类型。
     */
    @Fitable(generic = GetAllGlobalContext.class, id = "7ef02642227648759626c927cbcfcfe1")
    public GlobalContext getAllGlobalContext() {
        // Copies each entry into a new Pair, so route entries are listed under their prefixed
        // keys. An empty map gives an empty pair list.
        return GlobalContext.builder().pair(
                ThreadLocalUtils.getAll(this.globalContext)
                        .entrySet()
                        .stream()
                        .map(entry -> Pair.builder()
                                .key(entry.getKey())
                                .value(entry.getValue())
                                .build())
                        .collect(Collectors.toList())).build();
    }

    /**
     * 还原多个全局上下文信息。
     *
     * @param globalContext 表示多个全局上下文信息的{@link GlobalContext}类型。
     * @return 表示是否成功还原的布尔类型。
     */
    @Fitable(generic = RestoreGlobalContext.class, id = "de2cddd470dc46d5aed6332168deb926")
    public Boolean restoreGlobalContext(GlobalContext globalContext) {
        // Pairs are merged into the existing map, not swapped in. Keys absent from the input are
        // kept, and put skips pairs with blank keys or null values.
        if (globalContext != null && !CollectionUtils.isEmpty(globalContext.getPair())) {
            globalContext.getPair()
                    .forEach(pair -> ThreadLocalUtils.put(this.globalContext, pair.getKey(), pair.getValue()));
            return true;
        }
        // Null or empty input changes nothing and still reports true.
        return true;
    }

    /**
     * 清空全部全局上下文信息。
     *
     * @return 表示是否成功清空的布尔类型。
     */
    @Fitable(generic = ClearGlobalContext.class, id = "140c86b4a7df4447b34462e95fc39c23")
    public Boolean clearGlobalContext() {
        // Drops the thread's map, route entries included, so the next access starts from an empty
        // one.
        ThreadLocalUtils.clear(this.globalContext);
        return true;
    }

    /**
     * 移除指定的路由上下文信息。
     *
     * @param key 表示路由上下文信息的键的 {@link String}。
     * @return 表示是否成功清理的 {@link Boolean}。
     */
    @Fitable(generic = RemoveRouteContext.class, id = "3023d00e060147278a6582e8de661494")
    public Boolean removeRouteContext(String key) {
        // Follows the same result rules as removeGlobalContext, applied to the prefixed key.
        return this.removeGlobalContext(wrapRouteKey(key));
    }

    /**
     * 清理所有的路由上下文信息。
     *
     * @return 表示是否成功清理的 {@link Boolean}。
     */
    @Fitable(generic = ClearRouteContext.class, id = "7f913120b8ce4ebdac2078eecaad3bbb")
    public Boolean clearRouteContext() {
        // Streams the pair list built by getAllGlobalContext, not the thread's map. Removing
        // entries during the walk therefore does not touch the collection being iterated.
        this.getAllGlobalContext()
                .getPair()
                .stream()
                .map(Pair::getKey)
                .filter(Objects::nonNull)
                .filter(key -> key.startsWith(ROUTE_CONTEXT_PREFIX))
                .forEach(this::removeGlobalContext);

        return true;
    }

    /**
     * 获取指定的路由上下文信息。
     *
     * @param key 表示指定路由上下文的键的 {@link String}。
     * @return 表示路由上下文的 {@link String}。
     */
    @Fitable(generic = GetRouteContext.class, id = "b08da25f32ac40cabda24f43c1c3ff3c")
    public String getRouteContext(String key) {
        return this.getGlobalContext(wrapRouteKey(key));
    }

    /**
     * 添加指定的路由上下文信息。
     *
     * @param key 表示指定路由上下文的键的 {@link String}。
     * @param value 表示路由上下文的 {@link String}。
     * @return 表示是否添加成功的 {@link Boolean}。
     */
    @Fitable(generic = PutRouteContext.class, id = "49a91f9949b3421bbf00148a11f4f990")
    public Boolean putRouteContext(String key, String value) {
        // The prefixed key is never blank, so this returns true for any route key. A null value
        // still stores nothing.
        return this.putGlobalContext(wrapRouteKey(key), value);
    }

    /**
     * 获取所有的路由上下文信息。
     *
     * @return 表示所有路由上下文的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    @Fitable(generic = GetAllRouteContext.class, id = "16b7bf3b58b24ac2849cdc8bc0dee256")
    public Map<String, String> getAllRouteContext() {
        // Strips the prefix from each matching key. If two stored keys strip to the same name, the
        // merge function keeps the pair that comes later in the list.
        return this.getAllGlobalContext()
                .getPair()
                .stream()
                .filter(pair -> pair.getKey() != null)
                .filter(pair -> pair.getKey().startsWith(ROUTE_CONTEXT_PREFIX))
                .collect(
                        Collectors.toMap(
                                pair -> unWrapRouteKey(pair.getKey()),
                                Pair::getValue,
                                (v1, v2) -> v2));
    }

    private String wrapRouteKey(String routeKey) {
        return ROUTE_CONTEXT_PREFIX + routeKey;
    }

    private String unWrapRouteKey(String wrappedRouteKey) {
        if (wrappedRouteKey == null) {
            return null;
        }

        // replace removes every occurrence of the prefix, not just the leading one:
        // "fit.route.zone" gives "zone", and "fit.route.a.fit.route.b" gives "a.b".
        return wrappedRouteKey.replace(ROUTE_CONTEXT_PREFIX, "");
    }
}
