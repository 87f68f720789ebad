/*
 * Builds a container around a composite registry whose base is a DefaultComponentRegistry bound to
 * this container, and registers the container itself into that base. Registries installed later
 * become children of the composite, and observers are told after each install or uninstall. Brief
 * queries and component lookups go through the composite, so installed registries shadow the base
 * by name, and instances are produced through DefaultComponentRegistry.instantiate. Dependency
 * resolvers are folded one at a time into a single resolver.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.ContainerType;
import com.huawei.fitframework.ioc.DependencyResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 表示组件容器的默认实现。
 */
@Slf4j
public class DefaultComponentContainer implements ComponentContainer {
    private static final String BASE_REGISTRY_NAME = "component-container:default-registry";

    /**
     * Field initializers run before the constructor body, so the composite already exists when the
     * constructor registers the container; it passes this container to the base registry while the
     * container is still being constructed.
     */
    @Getter
    private final ComponentRegistryComposite registry = new ComponentRegistryComposite(
            new DefaultComponentRegistry(this, BASE_REGISTRY_NAME));

    private final List<ComponentRegistry.InstalledObserver> registryInstalledObservers;
    private final List<ComponentRegistry.UninstalledObserver> registryUninstalledObservers;

    private final ContainerType containerType;
    private DependencyResolver dependencyResolver;

    public DefaultComponentContainer(String containerType) {
        // Goes to the composite's base registry, because the composite forwards every registration
        // there.
        this.registry.register(this);
        this.registryInstalledObservers = new ArrayList<>();
        this.registryUninstalledObservers = new ArrayList<>();
        // When fromCode yields null the type falls back to FIT; the log then shows the given code
        // next to the enum actually used.
        this.containerType = ObjectUtils.nullIf(ContainerType.fromCode(containerType), ContainerType.FIT);
        log.info("Container type is {}, actually use Enum {}.", containerType, this.containerType.name());
    }

    @Override
    public ContainerType getContainerType() {
        return this.containerType;
    }

    @Override
    public void installRegistry(ComponentRegistry registry) {
        Validation.notNull(registry, "The component registry to install cannot be null.");
        // Identity check: a registry is accepted only if it reports this very container object.
        if (registry.getContainer() != this) {
            throw new IllegalArgumentException("The registry to install does not belong to the current container.");
        }
        log.debug("Installing component registry: [name={}]", registry.getName());
        this.registry.addRegistry(registry);
        log.debug("Component registry installed. [name={}]", registry.getName());
        // Observers run after the registry is already installed; an exception from one stops the
        // rest but leaves the registry in place.
        this.registryInstalledObservers.forEach(observer -> observer.onRegistryInstalled(registry));
    }

    @Override
    public void observeRegistryInstalled(ComponentRegistry.InstalledObserver observer) {
        // Null observers are ignored, and duplicates are kept, so the same observer can be called
        // more than once.
        if (observer != null) {
            this.registryInstalledObservers.add(observer);
        }
    }

    @Override
    public void uninstallRegistry(ComponentRegistry registry) {
        Validation.notNull(registry, "The component registry to uninstall cannot be null.");
        if (registry.getContainer() != this) {
            throw new IllegalArgumentException("The registry to uninstall does not belongs to the current container.");
        }
        log.debug("Uninstalling component registry: [name={}]", registry.getName());
        this.registry.removeRegistry(registry);
        log.debug("Component registry uninstalled. [name={}]", registry.getName());
        // As with install, observers run only after removal has happened.
        this.registryUninstalledObservers.forEach(observer -> observer.onRegistryUninstalled(registry));
    }

    @Override
    public void observeRegistryUninstalled(ComponentRegistry.UninstalledObserver observer) {
        if (observer != null) {
            this.registryUninstalledObservers.add(observer);
        }
    }

    @Override
    public List<ComponentRegistry> getRegistries() {
        // Children come in install order with the base appended last; the composite itself is not
        // in the list.
        List<ComponentRegistry> registries = new ArrayList<>(this.registry.getRegistries());
        registries.add(this.registry.getBaseRegistry());
        return Collections.unmodifiableList(registries);
    }

    @Override
    public Optional<ComponentRegistry> getRegistry(String name) {
        // If several registries share the name, findAny may return any of them; a null name
        // matches only a registry whose name StringUtils.equals treats as equal to null.
        return this.getRegistries()
                .stream()
                .filter(registry -> StringUtils.equals(registry.getName(), name))
                .findAny();
    }

    @Override
    public void addDependencyResolver(DependencyResolver resolver) {
        // The field starts null, so the first call combines null with the given resolver.
        this.dependencyResolver = DependencyResolverComposite.combine(this.dependencyResolver, resolver);
    }

    @Override
    public void removeDependencyResolver(DependencyResolver resolver) {
        this.dependencyResolver = DependencyResolverComposite.remove(this.dependencyResolver, resolver);
    }

    @Override
    public DependencyResolver getDependencyResolver() {
        return this.dependencyResolver;
    }

    @Override
    public Optional<ComponentBrief> getBrief(String componentName) {
        // Lookup follows composite precedence: the newest child first, then the base.
        return this.registry.getComponentFactory(componentName).map(ComponentBriefWrapper::wrap);
    }

    @Override
    public Optional<ComponentBrief> getBrief(Class<?> componentClass) {
        return this.registry.getComponentFactory(componentClass).map(ComponentBriefWrapper::wrap);
    }

    @Override
    public List<ComponentBrief> listBriefs(Class<?> componentClass) {
        return this.registry.listComponentFactories(componentClass)
                .stream()
                .map(ComponentBriefWrapper::wrap)
                .collect(Collectors.toList());
    }

    @Override
    public List<ComponentBrief> listBriefs() {
        return this.registry.listComponentFactories()
                .stream()
                .map(ComponentBriefWrapper::wrap)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Object> get(String componentName, Object... arguments) {
        // Each call goes through the factory with the given arguments, with the component's class
        // loader set as context loader during creation.
        return this.registry.getComponentFactory(componentName)
                .map(factory -> DefaultComponentRegistry.instantiate(factory, arguments));
    }

    @Override
    public <T> Optional<T> get(Type componentType, Object... arguments) {
        return this.registry.getComponentFactory(componentType)
                .map(factory -> DefaultComponentRegistry.instantiate(factory, arguments));
    }

    @Override
    public <T> Map<String, T> list(Type componentType, boolean includePrototypes) {
        List<ComponentFactory> factories = this.registry.listComponentFactories(componentType);
        if (!includePrototypes) {
            // Keeps only singleton factories when prototypes are excluded.
            factories = factories.stream().filter(ComponentBrief::isSingleton).collect(Collectors.toList());
        }
        // Names are unique here because the composite has already merged factories by name; every
        // factory is instantiated with no arguments.
        return factories.stream()
                .collect(Collectors.toMap(ComponentBrief::getComponentName, DefaultComponentRegistry::instantiate));
    }
}
