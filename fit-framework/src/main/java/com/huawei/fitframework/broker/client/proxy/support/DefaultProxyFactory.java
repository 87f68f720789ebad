/*
 * Creates remote proxies on demand and keeps repositories of local proxies, one child per
 * installed component registry under a composite whose base repository is fixed. When a registry
 * is installed, the factory adds a same-named child repository and an observer. Each component
 * registered there has every method of its class and superclasses, up to but excluding Object,
 * passed to a LocalProxyResolver. Remote proxies are created fresh on each request, while local
 * ones are looked up in the composite. Both are wrapped first by the aspect decorator and then by
 * the retry decorator. Genericable interfaces registered by id let remote proxies be built from an
 * id alone.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.aspect.ProxyCallType;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.broker.client.proxy.support.decorator.AspectDecorator;
import com.huawei.fitframework.broker.client.proxy.support.decorator.RetryDecorator;
import com.huawei.fitframework.broker.client.support.CachedBrokerClient;
import com.huawei.fitframework.broker.client.support.DefaultBrokerClient;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.support.DefaultConfigurationLoader;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.NoGenericableClassException;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link ProxyFactory 代理工厂} 提供默认实现。
 */
@Slf4j
public class DefaultProxyFactory implements ProxyFactory {
    @Getter
    private final Config config;

    @Getter
    private final BrokerClient brokerClient;
    /**
     * Wraps brokerClient; remote proxies fetch their SerializationService through this cached
     * client.
     */
    @Getter
    private final BrokerClient cachedBrokerClient;

    @Getter
    private final ConfigurationLoader configurationLoader;

    private final ComponentContainer container;
    /**
     * Genericable id to interface; registering another class under the same id replaces the
     * earlier one.
     */
    private final Map<String, Class<?>> genericableClasses;
    /**
     * Holds one base repository plus one child per installed registry, matched by registry name.
     */
    private final ProxyRepositoryComposite localProxyRepository;
    /**
     * Keyed by registry name, so the uninstall handler can detach the exact observer the install
     * handler attached.
     */
    private final Map<String, Consumer<ComponentBrief>> componentRegisteredObservers;

    /**
     * 初始化默认代理工厂。
     *
     * @param container 表示组件工厂的 {@link ComponentContainer}。
     * @param config 表示当前框架的配置的 {@link Config}。
     */
    public DefaultProxyFactory(ComponentContainer container, Config config) {
        this.container = Validation.notNull(container, "Container of a proxy factory cannot be null.");
        this.config = Validation.notNull(config, "Configuration of a proxy factory cannot be null.");

        this.brokerClient = new DefaultBrokerClient(container, this, config);
        this.cachedBrokerClient = new CachedBrokerClient(this.brokerClient);
        this.configurationLoader = new DefaultConfigurationLoader();

        // The base repository's fixed name lets getLocalProxyRepository return it directly.
        ProxyRepository localProxyBaseRepository = new DefaultProxyRepository("proxy-repository:local");
        this.localProxyRepository = new ProxyRepositoryComposite(localProxyBaseRepository);

        // This observer covers the container's own registry and is kept outside
        // componentRegisteredObservers, so the uninstall handler never removes it.
        container.getRegistry().observeComponentRegistered(new ComponentRegisteredObserver(container.getRegistry()));

        this.genericableClasses = new ConcurrentHashMap<>();
        this.componentRegisteredObservers = new ConcurrentHashMap<>();

        // Install and uninstall hooks keep the child repositories and observers in step with the
        // container's registries.
        this.container.observeRegistryInstalled(this::onComponentRegistryInstalled);
        this.container.observeRegistryUninstalled(this::onComponentRegistryUninstalled);
    }

    /**
     * Installing a second registry with the same name replaces the stored observer, while the
     * earlier one stays attached to its registry.
     */
    private void onComponentRegistryInstalled(ComponentRegistry registry) {
        ProxyRepository repository = new DefaultProxyRepository(registry.getName());
        this.localProxyRepository.install(repository);
        Consumer<ComponentBrief> observer = new ComponentRegisteredObserver(registry);
        this.componentRegisteredObservers.put(registry.getName(), observer);
        registry.observeComponentRegistered(observer);
    }

    /**
     * The repository and the observer are both found by registry name; a name with no match is
     * simply ignored.
     */
    private void onComponentRegistryUninstalled(ComponentRegistry registry) {
        this.localProxyRepository.getChildren()
                .stream()
                .filter(child -> StringUtils.equals(child.getName(), registry.getName()))
                .findAny()
                .ifPresent(this.localProxyRepository::uninstall);

        Consumer<ComponentBrief> observer = this.componentRegisteredObservers.remove(registry.getName());
        if (observer != null) {
            registry.unobserveComponentRegistered(observer);
        }
    }

    /**
     * Components from the default composite registry resolve into the composite itself; any other
     * registry resolves only into its same-named child, and nothing happens if that child is
     * absent.
     */
    private void onComponentRegistered(ComponentRegistry registry, ComponentBrief brief) {
        if (Objects.equals(registry.getName(), "component-container:default-registry:composite")) {
            this.resolveLocalProxies(this.localProxyRepository, brief);
        } else {
            this.localProxyRepository.getChildren()
                    .stream()
                    .filter(child -> StringUtils.equals(child.getName(), registry.getName()))
                    .findAny()
                    .ifPresent(repository -> this.resolveLocalProxies(repository, brief));
        }
    }

    /**
     * A resolver is created per component, bound to the repository's registry. The loop climbs
     * superclasses until null or Object, so Object's methods are never resolved.
     */
    private void resolveLocalProxies(ProxyRepository repository, ComponentBrief brief) {
        LocalProxyResolver resolver = LocalProxyResolver.factory().create(this.container, repository.getRegistry());
        Class<?> objectClass = brief.getComponentClass();
        while (objectClass != null && !Objects.equals(objectClass, Object.class)) {
            Method[] methods = ReflectionUtils.getDeclaredMethods(objectClass);
            for (Method method : methods) {
                resolver.resolve(brief, method);
            }
            objectClass = objectClass.getSuperclass();
        }
    }

    /**
     * 注册泛服务的接口类型，便于根据泛服务标识获取。
     *
     * @param genericableClass 表示泛服务的信息的 {@link Class}{@code <?>}。
     */
    @Override
    public void registerGenericable(Class<?> genericableClass) {
        // Keyed by the id read from the interface's annotations.
        this.genericableClasses.put(AnnotationUtils.getGenericableId(genericableClass), genericableClass);
    }

    /**
     * 根据名字获取对应的代理仓库。
     *
     * @param name 表示代理仓库名字的 {@link String}。
     * @return 表示获取到的代理仓库的 {@link Optional}{@code <}{@link ProxyRepository}{@code >}。
     */
    public Optional<ProxyRepository> getLocalProxyRepository(String name) {
        // The base repository is matched by name first because it is not among the composite's
        // children.
        if (Objects.equals(name, this.localProxyRepository.getBaseRepository().getName())) {
            return Optional.of(this.localProxyRepository.getBaseRepository());
        }
        return this.localProxyRepository.getChild(name);
    }

    /**
     * 获取所有的代理仓库。
     *
     * @return 表示所有的代理仓库的 {@link List}{@code <}{@link ProxyRepository}{@code >}。
     */
    public List<ProxyRepository> getLocalProxyRepositories() {
        // Returns only the per-registry children; the base repository is left out.
        return this.localProxyRepository.getChildren();
    }

    /**
     * 获取远程代理。
     *
     * @param genericableId 表示代理需要处理的泛服务的全局唯一标识的 {@link String}。
     * @param fitableId 表示代理需要处理的伪实现的唯一标识的 {@link String}。
     * @param target 表示请求需要发往的目标的 {@link Target}。
     * @param invokeContext 表示调用上下文数据的 {@link InvokeContext}。
     * @return 表示获取到的代理的 {@link Proxy}。
     */
    @Override
    public Proxy getRemoteProxy(String genericableId, String fitableId, Target target, InvokeContext invokeContext) {
        // Throws NoGenericableClassException for an id never passed to registerGenericable; a new
        // proxy is built on every call.
        Class<?> genericableClass = this.getGenericableClass(genericableId);
        return this.decorate(new ConcreteRemoteProxy(this, genericableClass, fitableId, target, invokeContext),
                ProxyCallType.REMOTE);
    }

    /**
     * Needs no registered interface, so this works for any genericable id.
     */
    @Override
    public Proxy getRemoteGenericProxy(String genericableId, String fitableId, Target target,
            InvokeContext invokeContext) {
        return this.decorate(new GenericRemoteProxy(this, genericableId, fitableId, target, invokeContext),
                ProxyCallType.REMOTE);
    }

    /**
     * 获取本地代理。
     *
     * @param genericableId 表示代理需要处理的泛服务的全局唯一标识的 {@link String}。
     * @param fitableId 表示代理需要处理的伪实现的唯一标识的 {@link String}。
     * @return 表示获取到的代理的 {@link Proxy}。
     */
    @Override
    public Proxy getLocalProxy(String genericableId, String fitableId) {
        // A missing local proxy raises FitableNotFoundException rather than an empty result.
        return this.localProxyRepository.get(genericableId, fitableId)
                .map(localProxy -> this.decorate(localProxy, ProxyCallType.LOCAL))
                .orElseThrow(() -> new FitableNotFoundException(genericableId,
                        fitableId,
                        StringUtils.format("No local proxy. [genericableId={0}, fitableId={1}]",
                                genericableId,
                                fitableId)));
    }

    /**
     * 根据泛服务的标识获取对应泛服务接口类。
     *
     * @param genericableId 表示泛服务的全局唯一标识的 {@link String}。
     * @return 表示泛服务对应接口的类型的 {@link Class}。
     */
    public Class<?> getGenericableClass(String genericableId) {
        Class<?> genericableClass = this.genericableClasses.get(genericableId);
        if (genericableClass == null) {
            throw new NoGenericableClassException(genericableId, "Unrecognized genericable id: " + genericableId);
        }
        return genericableClass;
    }

    /**
     * 获取所有注册的泛服务类型。
     *
     * @return 表示所有注册的泛服务类型的 {@link List}{@code <}{@link Class}{@code <?>>}。
     */
    public List<Class<?>> listGenericableClasses() {
        // Returns an unmodifiable snapshot; later registrations do not show up in it.
        return Collections.unmodifiableList(new ArrayList<>(this.genericableClasses.values()));
    }

    /**
     * 获取本地代理。
     *
     * @param genericableClass 表示代理需要处理的泛服务类型的 {@link Class}{@code <?>}。
     * @param fitableId 表示代理需要处理的伪实现的唯一标识的 {@link String}。
     * @return 表示获取到的代理的 {@link Proxy}。
     */
    @Override
    public Proxy getLocalProxy(Class<?> genericableClass, String fitableId) {
        // Resolves the id from the interface's annotation, then uses the id-based lookup.
        return this.getLocalProxy(AnnotationUtils.getGenericableId(genericableClass), fitableId);
    }

    /**
     * 判断是否已注册指定泛服务的类型。
     *
     * @param genericableId 表示泛服务的全局唯一标识的 {@link String}。
     * @return 表示判断结果的 {@code boolean} 值。
     * 若存在，返回 {@code true}；否则，返回 {@code false}。
     */
    public boolean contains(String genericableId) {
        return this.genericableClasses.containsKey(genericableId);
    }

    /**
     * The retry decorator wraps the aspect-decorated proxy, so retry is the outermost layer
     * callers see.
     */
    private Proxy decorate(Proxy proxy, ProxyCallType callType) {
        Proxy aopDecorated = AspectDecorator.decorate(proxy, callType);
        return RetryDecorator.decorate(aopDecorated);
    }

    /**
     * Binds a registry to the callback, so onComponentRegistered knows which repository the
     * component belongs to.
     */
    private class ComponentRegisteredObserver implements Consumer<ComponentBrief> {
        private final ComponentRegistry registry;

        private ComponentRegisteredObserver(ComponentRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void accept(ComponentBrief brief) {
            DefaultProxyFactory.this.onComponentRegistered(this.registry, brief);
        }
    }
}
