/*
 * Stores component factories in a name-keyed map guarded by a read-write lock and rejects a second
 * factory under a name already present. Briefs and plain objects are turned into factories first;
 * briefs get the container's current dependency resolver at registration time. Registration
 * observers are called after the write lock is released. The static instantiate helper, which the
 * container also uses, swaps the thread's context class loader around factory creation. Scanning
 * and refreshing do nothing here.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.type.TypeMatcher;
import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentCreationException;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.DependencyResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示组件注册表的默认实现。
 */
@Slf4j
public class DefaultComponentRegistry implements ComponentRegistry {
    private final ComponentContainer container;

    private final String name;

    /**
     * Keyed by each factory's getComponentName value at registration time.
     */
    private final Map<String, ComponentFactory> factories;
    private final ReadWriteLock lock;
    /**
     * A plain list outside the lock; observers are added, removed and called without
     * synchronization.
     */
    private final List<Consumer<ComponentBrief>> componentRegisteredObservers;

    public DefaultComponentRegistry(ComponentContainer container, String name) {
        this.container = Validation.notNull(container, "Container of a component registry cannot be null.");
        this.name = Validation.notBlank(name, "Name of a component registry cannot be blank.");
        this.factories = new HashMap<>();
        this.lock = LockUtils.newReentrantReadWriteLock();
        this.componentRegisteredObservers = new ArrayList<>();
    }

    private DependencyResolver getDependencyResolver() {
        // Read from the container on every call, so a brief is paired with whatever resolver the
        // container holds at that moment.
        return this.getContainer().getDependencyResolver();
    }

    @Override
    public final ComponentContainer getContainer() {
        return this.container;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public void register(ComponentBrief brief) {
        Validation.notNull(brief, "The brief of component to register cannot be null.");
        // The factory is built with the resolver current now, then stored through the factory
        // overload, which does the duplicate-name check.
        ComponentFactory factory = AbstractInjectableComponentFactory.create(this.getDependencyResolver(), brief);
        this.register(factory);
    }

    @Override
    public void register(String componentName, Object component) {
        Validation.notNull(component, "The component to register cannot be null.");
        // An object that already is a ComponentFactory is stored as-is, and componentName is then
        // ignored.
        ComponentFactory factory = (component instanceof ComponentFactory)
                ? (ComponentFactory) component
                : new DirectComponentFactory(componentName, component);
        this.register(factory);
    }

    @Override
    public void register(ComponentFactory factory) {
        Validation.notNull(factory, "The factory of component to register cannot be null.");
        log.debug("Registering component [name={}, class={}, singleton={}] ...",
                factory.getComponentName(),
                factory.getComponentClass().getName(),
                factory.isSingleton());
        LockUtils.synchronize(this.lock.writeLock(), () -> {
            // The check and the put share one write lock, so two threads cannot both register the
            // same name; on a duplicate, IllegalStateException is thrown and no observer is
            // called.
            if (this.factories.containsKey(factory.getComponentName())) {
                throw new IllegalStateException(StringUtils.format("A component with the same name already exists. " +
                        "[name={0}]", factory.getComponentName()));
            }
            this.factories.put(factory.getComponentName(), factory);
        });
        // Runs outside the lock; each observer receives the factory itself as the brief.
        this.componentRegisteredObservers.forEach(consumer -> consumer.accept(factory));
    }

    @Override
    public void observeComponentRegistered(Consumer<ComponentBrief> observer) {
        if (observer != null) {
            this.componentRegisteredObservers.add(observer);
        }
    }

    @Override
    public void unobserveComponentRegistered(Consumer<ComponentBrief> observer) {
        if (observer != null) {
            this.componentRegisteredObservers.remove(observer);
        }
    }

    @Override
    public Optional<ComponentFactory> getComponentFactory(String componentName) {
        // A null name gives an empty result without touching the map.
        if (componentName == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(
                LockUtils.synchronize(this.lock.readLock(), () -> this.factories.get(componentName)));
    }

    @Override
    public List<ComponentFactory> listComponentFactories(Class<?> componentClass) {
        if (componentClass == null) {
            return Collections.emptyList();
        }
        return LockUtils.synchronize(this.lock.readLock(),
                () -> this.factories.values()
                        .stream()
                        .filter(factory -> componentClass.isAssignableFrom(factory.getComponentClass()))
                        .collect(Collectors.toList()));
    }

    @Override
    public List<ComponentFactory> listComponentFactories(Type componentType) {
        if (componentType == null) {
            return Collections.emptyList();
        }
        return LockUtils.synchronize(this.lock.readLock(),
                () -> this.factories.values()
                        .stream()
                        .filter(factory -> TypeMatcher.match(factory.getComponentClass(), componentType))
                        .collect(Collectors.toList()));
    }

    @Override
    public List<ComponentFactory> listComponentFactories() {
        // A copy taken under the read lock, so callers can iterate it without holding the lock.
        return LockUtils.synchronize(this.lock.readLock(),
                () -> Collections.unmodifiableList(new ArrayList<>(this.factories.values())));
    }

    @Override
    public void preloadSingletons() {
        log.debug("Preloading singleton components. [registry={}]", this.name);
        int count = 0;
        // Iterates a snapshot, so registrations made while instantiating do not disturb the loop;
        // the created instances are not kept here.
        for (ComponentFactory factory : this.listComponentFactories()) {
            if (factory.isSingleton()) {
                instantiate(factory);
                count++;
            }
        }
        log.debug("Singleton components preloaded. Total {} components loaded!", count);
    }

    public static <T> T instantiate(ComponentFactory factory, Object... arguments) {
        // The caller's context loader is saved so it can be restored afterwards.
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // While the factory runs, code that reads the context class loader sees the loader
            // that defined the component class.
            Thread.currentThread().setContextClassLoader(factory.getComponentClass().getClassLoader());
            return factory.get(arguments);
        } catch (Throwable t) {
            log.error("Fail to instantiate component. {}", factory);
            // An existing ComponentCreationException is rethrown unchanged so it is not wrapped
            // twice; any other Throwable, Errors included, is wrapped with the component class.
            if (t instanceof ComponentCreationException) {
                throw (ComponentCreationException) t;
            } else {
                throw new ComponentCreationException(factory.getComponentClass(), t);
            }
        } finally {
            // Runs on success and on failure, so the thread always gets its original loader back.
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }

    /**
     * No-op: this registry holds only what is registered into it directly.
     */
    @Override
    public void scan(String... packages) {}

    @Override
    public void refresh() {}
}
