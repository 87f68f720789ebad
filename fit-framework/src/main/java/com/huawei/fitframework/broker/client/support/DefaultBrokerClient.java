/*
 * Resolves genericable interfaces to proxies that route each call when it is made. A JDK dynamic
 * proxy built by newProxy hands every call to GenericableInvocationHandler. For interfaces without
 * a genericable id, the handler picks a container component; otherwise it goes through get() to a
 * DefaultInvoker. The invoker asks route() for candidate fitables, requires exactly one through
 * selectOne, and builds either a decorated local proxy or, through selectTarget and loadBalance, a
 * remote one. On degradable failures it falls back to a configured degradation fitable. The
 * constructor only stores its collaborators, and the prefer filter is resolved lazily on the first
 * routed call.
 */
package com.huawei.fitframework.broker.client.support;

import com.huawei.fit.hakuna.kernel.loadbalance.FilterV3;
import com.huawei.fit.hakuna.kernel.loadbalance.LoadBalanceV2;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.NoSuchFitableTargetException;
import com.huawei.fitframework.broker.TooManyFitablesException;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.Invoker;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.Fitable;
import com.huawei.fitframework.broker.client.filter.FitableTarget;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.filter.route.AliasFilter;
import com.huawei.fitframework.broker.client.filter.route.FitableIdFilter;
import com.huawei.fitframework.broker.client.filter.route.PreferRuleFilter;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.support.decorator.ProxyDecorator;
import com.huawei.fitframework.broker.client.proxy.support.decorator.RetryDecorator;
import com.huawei.fitframework.broker.client.proxy.support.decorator.TrustDecorator;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.broker.client.util.DefaultSpi;
import com.huawei.fitframework.broker.client.util.EndpointUtils;
import com.huawei.fitframework.broker.client.util.RouterUtils;
import com.huawei.fitframework.broker.client.util.Spi;
import com.huawei.fitframework.broker.conf.FitableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.DegradableException;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link BrokerClient} 提供默认实现。
 * <p>带有标识的泛服务按 Broker 配置路由：选定的服务实现在本进程中时调用本地代理，否则经服务发现和负载均衡调用远程代理。
 * 没有标识的泛服务是框架内部的接口，由容器中实现该接口的组件提供，组件名即其服务实现的标识和别名。</p>
 */
@Slf4j
public class DefaultBrokerClient implements BrokerClient {
    /**
     * 只保留默认的服务实现。
     */
    private static final RouterV2.Filter DEFAULT_FILTER = (fitables, args) -> fitables.stream()
            .filter(Fitable::isDefault)
            .collect(Collectors.toList());

    private final ComponentContainer container;
    private final ProxyFactory factory;
    private final Spi spi;
    /**
     * Stays null while no PreferRuleFilter implementation exists, so the lookup repeats on every
     * call until one appears. It is volatile so that a value written by one thread is visible to
     * others.
     */
    private volatile RouterV2.Filter preferFilter;

    /**
     * 使用组件容器、代理工厂和配置初始化 {@link DefaultBrokerClient}。
     * <p>代理工厂在构造过程中创建该客户端，因此这里不调用代理工厂的任何方法。</p>
     *
     * @param container 表示组件容器的 {@link ComponentContainer}。
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param config 表示配置的 {@link Config}。
     */
    public DefaultBrokerClient(ComponentContainer container, ProxyFactory factory, Config config) {
        this.container = Validation.notNull(container, "The container of broker client cannot be null.");
        this.factory = Validation.notNull(factory, "The proxy factory of broker client cannot be null.");
        this.spi = new DefaultSpi(factory, config);
    }

    @Override
    public RouterV2 get(Class<?> genericableClass) {
        String genericableId = AnnotationUtils.getGenericableId(genericableClass);
        // Each route() call on this router creates a new DefaultInvoker, so filter, context and
        // ignore settings chained for one invocation never carry over to another.
        return filter -> new DefaultInvoker(genericableId, genericableClass, filter);
    }

    @Override
    public RouterV2 get4GenericInvoke(String genericableId) {
        Validation.notBlank(genericableId, "The genericable id to invoke cannot be blank.");
        // A null interface class marks a generic invoke. DefaultInvoker.getProxy then asks for a
        // remote generic proxy instead of registering an interface.
        return filter -> new DefaultInvoker(genericableId, null, filter);
    }

    @Override
    public <T> T getProxy(Class<T> genericableClass) {
        return this.getProxy(genericableClass, InvokeContext.defaultContext());
    }

    @Override
    public <T> T getProxy(Class<T> genericableClass, InvokeContext context) {
        return this.createProxy(genericableClass, null, context);
    }

    @Override
    public <T> T getProxyByAlias(Class<T> genericableClass, String alias) {
        return this.createProxy(genericableClass, new AliasFilter(alias), InvokeContext.defaultContext());
    }

    @Override
    public <T> T getProxyByFitableId(Class<T> genericableClass, String fitableId) {
        return this.createProxy(genericableClass, new FitableIdFilter(fitableId), InvokeContext.defaultContext());
    }

    @Override
    public <T> T getProxyByDefault(Class<T> genericableClass) {
        return this.createProxy(genericableClass, DEFAULT_FILTER, InvokeContext.defaultContext());
    }

    @Override
    public <T> Map<String, T> list(Class<T> genericableClass) {
        // Internal interfaces are listed straight from the container by component name. Other
        // interfaces get one proxy per known fitable id, each pinned to that id by a
        // FitableIdFilter.
        if (isInternal(genericableClass)) {
            return this.container.list(genericableClass);
        }
        Map<String, T> proxies = new LinkedHashMap<>();
        // Uses newProxy rather than createProxy because every id here already exists. The
        // LinkedHashMap keeps configured ids ahead of ids that are only local.
        for (String fitableId : this.listFitableIds(AnnotationUtils.getGenericableId(genericableClass))) {
            proxies.put(fitableId,
                    this.newProxy(genericableClass, new FitableIdFilter(fitableId), InvokeContext.defaultContext()));
        }
        return proxies;
    }

    private static boolean isInternal(Class<?> genericableClass) {
        // A class whose genericable id is blank counts as framework-internal and is served by
        // container components.
        return StringUtils.isBlank(AnnotationUtils.getGenericableId(genericableClass));
    }

    /**
     * 泛服务当前没有任何服务实现时返回 {@code null}，调用方据此跳过可选的泛服务。否则返回在每次调用时路由的代理。
     */
    private <T> T createProxy(Class<T> genericableClass, RouterV2.Filter filter, InvokeContext context) {
        // Existence is checked only when the proxy is created. The proxy still routes on every
        // call, so a fitable that disappears later shows up as an exception from selectOne, not as
        // a null proxy.
        boolean exists = isInternal(genericableClass)
                ? CollectionUtils.isNotEmpty(this.container.listBriefs(genericableClass))
                : CollectionUtils.isNotEmpty(this.listFitableIds(AnnotationUtils.getGenericableId(genericableClass)));
        return exists ? this.newProxy(genericableClass, filter, context) : null;
    }

    private <T> T newProxy(Class<T> genericableClass, RouterV2.Filter filter, InvokeContext context) {
        // The proxy is defined in the interface's own class loader and implements only that
        // interface.
        return ObjectUtils.cast(java.lang.reflect.Proxy.newProxyInstance(genericableClass.getClassLoader(),
                new Class<?>[] {genericableClass},
                new GenericableInvocationHandler(genericableClass, filter, context)));
    }

    private RouterV2.Filter getPreferFilter() {
        // Not synchronized: concurrent first calls may each run the lookup and each write the
        // field.
        if (this.preferFilter == null) {
            this.preferFilter = this.getProxy(PreferRuleFilter.class);
        }
        // When no prefer filter exists, routing keeps only the default fitables.
        return ObjectUtils.nullIf(this.preferFilter, DEFAULT_FILTER);
    }

    /**
     * 在内部泛服务的组件中选择一个。组件名作为服务实现的标识和别名；每个组件都算作默认的服务实现，因此有多个组件时按默认选择会失败。
     */
    private Object selectComponent(Class<?> genericableClass, RouterV2.Filter filter, Object[] args) {
        List<ComponentBrief> briefs = this.container.listBriefs(genericableClass);
        // For example, components named a and b become Fitable(class, "a", ["a"], true) and
        // Fitable(class, "b", ["b"], true).
        List<Fitable> candidates = briefs.stream()
                .map(brief -> new Fitable(genericableClass.getName(),
                        brief.getComponentName(),
                        Collections.singletonList(brief.getComponentName()),
                        true))
                .collect(Collectors.toList());
        // The filter sees these candidates together with the call arguments. The chosen id is then
        // looked up by name in the container, and a component that is missing by then yields
        // FitableNotFoundException.
        String fitableId = this.selectOne(genericableClass.getName(), filter.filter(candidates, args)).getFitableId();
        return this.container.get(fitableId)
                .orElseThrow(() -> new FitableNotFoundException(genericableClass.getName(), fitableId));
    }

    private Fitable selectOne(String genericableId, List<Fitable> fitables) {
        // A null list and an empty list both mean that no fitable matched.
        if (CollectionUtils.isEmpty(fitables)) {
            throw new FitableNotFoundException(genericableId,
                    "",
                    StringUtils.format("No fitable matched. [genericableId={0}]", genericableId));
        }
        // More than one match is an error rather than a silent pick, and the message lists every
        // matching id. Callers narrow the candidates to one through a filter, an alias, an id or
        // the default flag.
        if (fitables.size() > 1) {
            throw new TooManyFitablesException(genericableId,
                    StringUtils.format("Too many fitables matched. [genericableId={0}, fitableIds={1}]",
                            genericableId,
                            fitables.stream().map(Fitable::getFitableId).collect(Collectors.toList())));
        }
        return fitables.get(0);
    }

    /**
     * 有 Broker 配置或本地没有服务实现时，按配置构建待选的服务实现；否则使用本地的服务实现，只有一个时它是默认的服务实现。
     */
    private List<Fitable> route(String genericableId, RouterV2.Filter filter, Object[] args) {
        List<String> localFitableIds = this.listLocalFitableIds(genericableId);
        // Configuration is loaded on each routing call, so whether a genericable counts as
        // configured is decided per invocation.
        boolean configured = this.factory.getConfigurationLoader().load().genericable(genericableId).isPresent();
        if (configured || localFitableIds.isEmpty()) {
            return RouterUtils.filterFitables(genericableId, filter, args, this.factory.getConfigurationLoader());
        }
        // For example, local ids [x] give one default fitable. Local ids [x, y] give two
        // non-default fitables, so a default-only filter returns nothing and selectOne then fails.
        List<Fitable> fitables = localFitableIds.stream()
                .map(fitableId -> new Fitable(genericableId,
                        fitableId,
                        new ArrayList<>(),
                        localFitableIds.size() == 1))
                .collect(Collectors.toList());
        // A null filter keeps every local candidate. The configured branch above instead hands the
        // filter, null or not, to RouterUtils.
        return filter == null ? fitables : filter.filter(fitables, args);
    }

    private List<String> listFitableIds(String genericableId) {
        // The LinkedHashSet drops ids that are both configured and local and keeps configured ids
        // first. For example, configured [a, b] and local [b, c] give [a, b, c].
        Set<String> fitableIds = new LinkedHashSet<>();
        this.factory.getConfigurationLoader()
                .load()
                .genericable(genericableId)
                .ifPresent(configuration -> configuration.fitables()
                        .forEach(fitable -> fitableIds.add(fitable.id())));
        fitableIds.addAll(this.listLocalFitableIds(genericableId));
        return new ArrayList<>(fitableIds);
    }

    private List<String> listLocalFitableIds(String genericableId) {
        // distinct removes repeated ids while keeping the factory's order.
        return this.factory.listLocalFitableIds(genericableId).stream().distinct().collect(Collectors.toList());
    }

    private boolean isLocalOnly(String genericableId) {
        // A genericable that has no configuration is not local-only.
        return this.factory.getConfigurationLoader()
                .load()
                .genericable(genericableId)
                .map(GenericableConfiguration::localOnly)
                .orElse(false);
    }

    private Target selectTarget(Fitable fitable, Invoker.Filter filter) {
        String genericableId = fitable.getGenericableId();
        List<Target> targets = this.spi.lookup(genericableId, Proxy.GENERICABLE_VERSION, fitable.getFitableId());
        ApplicationInstance localInstance = this.spi.getLocalApplicationInstance();
        // A local worker id exists only when the local instance has exactly one worker. With no
        // workers, several workers or a null list it stays null, and that also turns off load
        // balancing below.
        String localWorkerId = Optional.ofNullable(localInstance.getWorkers())
                .filter(workers -> workers.size() == 1)
                .map(workers -> workers.get(0))
                .map(Worker::getId)
                .orElse(null);
        // The target filter receives every discovered target together with the local worker id,
        // which may be null.
        List<Target> filtered = filter.filter(fitable, localWorkerId, targets);
        // An empty filtered list skips load balancing. Both that case and a null result from
        // loadBalance end in NoSuchFitableTargetException.
        ApplicationInstance selected = CollectionUtils.isEmpty(filtered)
                ? null
                : this.loadBalance(fitable, localInstance, localWorkerId != null, filtered);
        if (selected == null) {
            throw new NoSuchFitableTargetException(genericableId,
                    StringUtils.format("No target of fitable. [genericableId={0}, fitableId={1}]",
                            genericableId,
                            fitable.getFitableId()));
        }
        return EndpointUtils.toTarget(selected);
    }

    /**
     * 本进程提供负载均衡的服务实现时，按环境过滤并选择一个目标进程；否则选择第一个目标进程。
     */
    private ApplicationInstance loadBalance(Fitable fitable, ApplicationInstance localInstance,
            boolean hasLocalWorker, List<Target> targets) {
        // The kernel services take the registry's own Fitable type, so the router's Fitable is
        // converted, using the versions fixed by the Proxy constants.
        com.huawei.fit.hakuna.kernel.shared.entity.Fitable balanced =
                com.huawei.fit.hakuna.kernel.shared.entity.Fitable.builder()
                        .genericableId(fitable.getGenericableId())
                        .genericableVersion(Proxy.GENERICABLE_VERSION)
                        .fitableId(fitable.getFitableId())
                        .fitableVersion(Proxy.FITABLE_VERSION)
                        .build();
        // Each target is paired with its formats before being converted to application instances.
        List<ApplicationInstance> instances = EndpointUtils.toApplicationInstances(targets.stream()
                .map(target -> new FitableTarget(target.getFormats(), target))
                .collect(Collectors.toList()));
        // The environment filter runs only when this process has a local fitable for it; otherwise
        // every instance passes through.
        if (!this.listLocalFitableIds(FilterV3.GENERIC_ID).isEmpty()) {
            instances = this.getProxy(FilterV3.class).process(balanced, instances);
        }
        if (CollectionUtils.isEmpty(instances)) {
            return null;
        }
        // Load balancing needs both a known local worker and a local LoadBalanceV2 fitable.
        // Otherwise the first remaining instance is used; for example, instances [p, q] give p.
        if (hasLocalWorker && !this.listLocalFitableIds(LoadBalanceV2.GENERIC_ID).isEmpty()) {
            return this.getProxy(LoadBalanceV2.class).process(balanced, localInstance, instances);
        }
        return instances.get(0);
    }

    /**
     * 泛服务接口的调用处理器：每次调用时路由。
     */
    private class GenericableInvocationHandler implements InvocationHandler {
        private final Class<?> genericableClass;
        private final RouterV2.Filter filter;
        private final InvokeContext context;

        GenericableInvocationHandler(Class<?> genericableClass, RouterV2.Filter filter, InvokeContext context) {
            this.genericableClass = genericableClass;
            this.filter = filter;
            this.context = context;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are answered on the proxy itself and never routed.
            if (method.getDeclaringClass() == Object.class) {
                return this.invokeObjectMethod(proxy, method, args);
            }
            // A call with no arguments arrives with args set to null. Replacing it with an empty
            // array keeps the reflective call and routing uniform.
            Object[] actualArgs = ObjectUtils.nullIf(args, new Object[0]);
            // Internal interfaces bypass Broker routing and call the chosen component
            // reflectively. A null filter means default-only, so exactly one component must exist.
            if (isInternal(this.genericableClass)) {
                Object component = DefaultBrokerClient.this.selectComponent(this.genericableClass,
                        ObjectUtils.nullIf(this.filter, DEFAULT_FILTER),
                        actualArgs);
                try {
                    return method.invoke(component, actualArgs);
                } catch (InvocationTargetException e) {
                    // Rethrows the component's own exception instead of the reflective wrapper
                    // around it.
                    throw e.getCause();
                }
            }
            // Default interface methods run on the proxy itself, so any interface methods they
            // call are routed again.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, actualArgs);
            }
            // A proxy built without a filter applies the prefer filter on each call rather than
            // once at creation.
            RouterV2.Filter actualFilter =
                    this.filter == null ? DefaultBrokerClient.this.getPreferFilter() : this.filter;
            try {
                // Builds a fresh router and invoker for every call and applies the handler's
                // context before invoking.
                return DefaultBrokerClient.this.get(this.genericableClass)
                        .route(actualFilter)
                        .context(this.context)
                        .invoke(actualArgs);
            } catch (MethodInvocationException e) {
                // Unwraps MethodInvocationException so that callers of the interface see the
                // underlying exception.
                throw ExceptionUtils.getActualCause(e);
            }
        }

        private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "equals":
                    // Equality is identity, so two proxies for the same interface and filter are
                    // still unequal.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    // JDK proxies pass only equals, hashCode and toString to the handler, so this
                    // branch serves toString.
                    return "Proxy of genericable " + this.genericableClass.getName();
            }
        }
    }

    /**
     * 调用器：选出一个服务实现，构建本地或远程代理并调用，可降级的异常按配置调用降级的服务实现。
     */
    private class DefaultInvoker implements Invoker {
        private final String genericableId;
        private final Class<?> genericableClass;
        private final RouterV2.Filter routeFilter;
        /**
         * These defaults apply when filter or context is never set, and passing null to filter()
         * or context() restores them.
         */
        private Invoker.Filter targetFilter = Invoker.Filter.empty();
        private InvokeContext context = InvokeContext.defaultContext();
        private boolean degradationIgnored;
        private boolean trustIgnored;

        DefaultInvoker(String genericableId, Class<?> genericableClass, RouterV2.Filter routeFilter) {
            this.genericableId = genericableId;
            this.genericableClass = genericableClass;
            this.routeFilter = routeFilter;
        }

        @Override
        public Invoker filter(Invoker.Filter filter) {
            this.targetFilter = ObjectUtils.nullIf(filter, Invoker.Filter.empty());
            return this;
        }

        @Override
        public Invoker context(InvokeContext context) {
            this.context = ObjectUtils.nullIf(context, InvokeContext.defaultContext());
            return this;
        }

        @Override
        public Invoker ignoreDegradation() {
            this.degradationIgnored = true;
            return this;
        }

        @Override
        public Invoker ignoreTrust() {
            this.trustIgnored = true;
            return this;
        }

        @Override
        public <T> T invoke(Object... args) {
            // Routing sees the call arguments, so an argument-based filter can pick a different
            // fitable on each call; exactly one fitable must remain.
            Fitable fitable = DefaultBrokerClient.this.selectOne(this.genericableId,
                    DefaultBrokerClient.this.route(this.genericableId, this.routeFilter, args));
            try {
                // Degradation applies to a DegradableException thrown directly or found as the
                // actual cause of a MethodInvocationException. Any other exception propagates
                // unchanged.
                return this.getProxy(fitable).execute(args);
            } catch (DegradableException e) {
                return this.degrade(fitable, e, args);
            } catch (MethodInvocationException e) {
                if (ExceptionUtils.getActualCause(e) instanceof DegradableException) {
                    return this.degrade(fitable, e, args);
                }
                throw e;
            }
        }

        /**
         * 本地代理先经安全防护，再按调用上下文重试；远程代理的安全防护在服务端进行。
         */
        private Proxy getProxy(Fitable fitable) {
            String fitableId = fitable.getFitableId();
            // Locality is decided for the chosen fitable id: when this process lists that id, the
            // call always stays in-process.
            if (DefaultBrokerClient.this.listLocalFitableIds(this.genericableId).contains(fitableId)) {
                Proxy proxy = DefaultBrokerClient.this.factory.getLocalProxy(this.genericableId, fitableId);
                Proxy trusted = this.trustIgnored ? proxy : TrustDecorator.decorate(proxy);
                // Layers from the outside in are retry, context, trust and then the local proxy;
                // ignoreTrust removes only the trust layer.
                return RetryDecorator.decorate(new ContextDecorator(trusted, this.context));
            }
            // A local-only genericable never reaches service discovery, so a missing local fitable
            // fails here instead of calling a remote process.
            if (DefaultBrokerClient.this.isLocalOnly(this.genericableId)) {
                throw new FitableNotFoundException(this.genericableId,
                        fitableId,
                        StringUtils.format("No local fitable of local-only genericable. "
                                + "[genericableId={0}, fitableId={1}]", this.genericableId, fitableId));
            }
            Target target = DefaultBrokerClient.this.selectTarget(fitable, this.targetFilter);
            // Generic invokes have no interface class and get a generic remote proxy.
            if (this.genericableClass == null) {
                return DefaultBrokerClient.this.factory.getRemoteGenericProxy(this.genericableId,
                        fitableId,
                        target,
                        this.context);
            }
            // The interface is registered with the factory once, before its first remote proxy is
            // requested.
            if (!DefaultBrokerClient.this.factory.contains(this.genericableId)) {
                DefaultBrokerClient.this.factory.registerGenericable(this.genericableClass);
            }
            return DefaultBrokerClient.this.factory.getRemoteProxy(this.genericableId, fitableId, target,
                    this.context);
        }

        private <T> T degrade(Fitable fitable, RuntimeException exception, Object[] args) {
            // The degradation fitable comes from this fitable's configuration. A blank name, a
            // missing entry or ignoreDegradation all mean there is none, and the original
            // exception is rethrown.
            Optional<String> degradation = this.degradationIgnored
                    ? Optional.empty()
                    : DefaultBrokerClient.this.factory.getConfigurationLoader()
                            .load()
                            .fitable(this.genericableId, fitable.getFitableId())
                            .map(FitableConfiguration::degradationFitable)
                            .filter(StringUtils::isNotBlank);
            if (!degradation.isPresent()) {
                throw exception;
            }
            log.warn("Fitable failed, invoke its degradation. [genericableId={}, fitableId={}, degradation={}]",
                    this.genericableId,
                    fitable.getFitableId(),
                    degradation.get());
            // The fallback is pinned to the configured id and copies this invoker's filter,
            // context and trust setting, with degradation turned off. For example, if a degrades
            // to b and b also fails, b's exception is thrown and nothing further is tried.
            DefaultInvoker degraded =
                    new DefaultInvoker(this.genericableId, this.genericableClass, new FitableIdFilter(degradation.get()));
            degraded.targetFilter = this.targetFilter;
            degraded.context = this.context;
            degraded.trustIgnored = this.trustIgnored;
            degraded.degradationIgnored = true;
            return degraded.invoke(args);
        }
    }

    /**
     * 使代理使用本次调用的上下文，以便外层的重试装饰器按本次调用的重试次数重试。
     */
    private static class ContextDecorator extends ProxyDecorator {
        private final InvokeContext context;

        ContextDecorator(Proxy proxy, InvokeContext context) {
            super(proxy);
            this.context = context;
        }

        @Override
        public InvokeContext getInvokeContext() {
            // Returns the context given for this invocation instead of the wrapped proxy's
            // context; every other call is forwarded.
            return this.context;
        }
    }
}
