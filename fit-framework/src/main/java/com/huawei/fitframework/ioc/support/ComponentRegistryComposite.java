/*
 * Keeps one base registry plus a list of child registries, where every registration and
 * registration observer goes to the base and name lookups try the children first. Children are
 * searched from the most recently added back to the first, and the base is searched last. The
 * children list is guarded by a read-write lock: add and remove take the write lock, while lookups
 * and snapshots take the read lock. Listing merges all results by component name so the first
 * factory seen for a name wins. Preloading reaches the base and every child, but scanning and
 * refreshing reach only the children.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentRegistry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.Getter;

/**
 * 表示组件注册表的组合。
 * <p>组合存在一个基本注册表，在此之上，可以安装其它组件注册表，并先于基本注册表进行组件的查找。</p>
 */
public class ComponentRegistryComposite implements ComponentRegistry {
    @Getter
    private final ComponentRegistry baseRegistry;
    /**
     * Kept in insertion order; lookups walk it backwards so a registry added later shadows earlier
     * ones that hold the same component name.
     */
    private final List<ComponentRegistry> children;
    /**
     * Guards only the children list; the final base registry is called outside the lock.
     */
    private final ReadWriteLock lock;

    /**
     * 实例化 {@link ComponentRegistryComposite} 的新实例。
     *
     * @param baseRegistry 表示基本注册表的 {@link ComponentRegistry}。
     */
    public ComponentRegistryComposite(ComponentRegistry baseRegistry) {
        this.baseRegistry =
                Validation.notNull(baseRegistry, "The base registry of a composite cannot be null.");
        this.children = new ArrayList<>();
        this.lock = LockUtils.newReentrantReadWriteLock();
    }

    /**
     * 添加一个组件注册表。
     *
     * @param registry 表示待添加的组件注册表的 {@link ComponentRegistry}。
     * @throws IllegalArgumentException {@code registry} 为 {@code null}。
     */
    public void addRegistry(ComponentRegistry registry) {
        Validation.notNull(registry, "The registry to add cannot be null.");
        // ArrayList accepts the same registry twice, so adding it again makes it appear twice in
        // lookups and snapshots.
        LockUtils.synchronize(this.lock.writeLock(), () -> this.children.add(registry));
    }

    /**
     * 移除一个组件注册表。
     *
     * @param registry 表示待移除的组件注册表的 {@link ComponentRegistry}。
     * @throws IllegalArgumentException {@code registry} 为 {@code null}。
     */
    public void removeRegistry(ComponentRegistry registry) {
        Validation.notNull(registry, "The registry to remove cannot be null.");
        // Removes only the first equal entry and does nothing when the registry is absent.
        LockUtils.synchronize(this.lock.writeLock(), () -> this.children.remove(registry));
    }

    /**
     * 获取所有注册表。
     *
     * @return 所有注册表的列表。
     */
    public List<ComponentRegistry> getRegistries() {
        // The copy is taken under the read lock so callers can iterate it after the lock is
        // released, unaffected by later add or remove calls.
        return LockUtils.synchronize(this.lock.readLock(),
                () -> Collections.unmodifiableList(new ArrayList<>(this.children)));
    }

    @Override
    public final ComponentContainer getContainer() {
        return this.baseRegistry.getContainer();
    }

    @Override
    public final String getName() {
        // For a base named "component-container:default-registry" this gives
        // "component-container:default-registry:composite".
        return this.baseRegistry.getName() + ":composite";
    }

    @Override
    public final void register(ComponentBrief brief) {
        // Children never receive registrations through the composite; they are filled by their own
        // means.
        this.baseRegistry.register(brief);
    }

    @Override
    public final void register(String componentName, Object component) {
        this.baseRegistry.register(componentName, component);
    }

    @Override
    public final void register(ComponentFactory factory) {
        this.baseRegistry.register(factory);
    }

    @Override
    public void observeComponentRegistered(Consumer<ComponentBrief> observer) {
        this.baseRegistry.observeComponentRegistered(observer);
    }

    @Override
    public void unobserveComponentRegistered(Consumer<ComponentBrief> observer) {
        this.baseRegistry.unobserveComponentRegistered(observer);
    }

    @Override
    public final Optional<ComponentFactory> getComponentFactory(String componentName) {
        Optional<ComponentFactory> factory = LockUtils.synchronize(this.lock.readLock(), () -> {
            // With children [A, B] both holding "x", B is asked first and its factory is returned.
            for (int i = this.children.size() - 1; i >= 0; i--) {
                Optional<ComponentFactory> optional = this.children.get(i).getComponentFactory(componentName);
                if (optional.isPresent()) {
                    return optional;
                }
            }
            return Optional.empty();
        });
        if (factory.isPresent()) {
            return factory;
        } else {
            // Reached only when no child holds the name; the base is queried after the read lock
            // is released.
            return this.baseRegistry.getComponentFactory(componentName);
        }
    }

    @Override
    public final List<ComponentFactory> listComponentFactories(Class<?> componentClass) {
        return this.list(registry -> registry.listComponentFactories(componentClass));
    }

    @Override
    public final List<ComponentFactory> listComponentFactories(Type componentType) {
        return this.list(registry -> registry.listComponentFactories(componentType));
    }

    @Override
    public final List<ComponentFactory> listComponentFactories() {
        return this.list(ComponentRegistry::listComponentFactories);
    }

    @Override
    public void preloadSingletons() {
        this.baseRegistry.preloadSingletons();
        // The base preloads before the children, and the children follow in insertion order from a
        // snapshot, so a registry added during preloading is not visited.
        this.getRegistries().forEach(ComponentRegistry::preloadSingletons);
    }

    @Override
    public void scan(String... packages) {
        // The base registry is not scanned here, only the children.
        this.getRegistries().forEach(registry -> registry.scan(packages));
    }

    @Override
    public void refresh() {
        // Like scan, this refreshes only the children and leaves the base alone.
        this.getRegistries().forEach(ComponentRegistry::refresh);
    }

    /**
     * Collects children newest first and then the base into a name-keyed map, so the earliest
     * entry per name survives. With child B holding "x" and the base also holding "x", only B's
     * factory is kept. The result follows HashMap order, not registry order.
     */
    private List<ComponentFactory> list(Function<ComponentRegistry, List<ComponentFactory>> fetcher) {
        Map<String, ComponentFactory> factories = new HashMap<>();
        LockUtils.synchronize(this.lock.readLock(), () -> {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                append(factories, fetcher.apply(this.children.get(i)));
            }
        });
        append(factories, fetcher.apply(this.baseRegistry));
        return new ArrayList<>(factories.values());
    }

    private static void append(Map<String, ComponentFactory> cache, List<ComponentFactory> factories) {
        for (ComponentFactory factory : factories) {
            // putIfAbsent keeps the factory already stored for a name and drops every later one
            // with that name.
            cache.putIfAbsent(factory.getComponentName(), factory);
        }
    }
}
