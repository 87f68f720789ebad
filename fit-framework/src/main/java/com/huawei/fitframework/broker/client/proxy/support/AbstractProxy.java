/*
 * Holds the identity and call settings that proxies share: the factory, an optional genericable
 * interface, the genericable and fitable ids, and the invoke context. When an interface is known,
 * the parameter list and return type are derived from its genericable method; without one the
 * proxy reports no parameters and an Object return type, which fits calls made by ids alone.
 * Local-only status is read from the factory's configuration each time it is asked. The trust, AOP
 * and mesh flags default to false.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 为 {@link Proxy} 提供基础实现。
 */
public abstract class AbstractProxy implements Proxy {
    /**
     * Required; it is also the source of the configuration loader that isLocalOnly consults.
     */
    private final ProxyFactory factory;
    /**
     * May be null when the proxy is built from ids only.
     */
    private final Class<?> genericableClass;
    private final String genericableId;
    private final String fitableId;
    private final InvokeContext invokeContext;

    /**
     * 使用代理工厂、泛服务标识、服务实现标识和调用上下文初始化 {@link AbstractProxy}，该代理没有泛服务接口类型。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     * @param fitableId 表示服务实现唯一标识的 {@link String}。
     * @param invokeContext 表示调用上下文的 {@link InvokeContext}。
     */
    public AbstractProxy(ProxyFactory factory, String genericableId, String fitableId, InvokeContext invokeContext) {
        // Passes a null interface, so getParameters and getReturnType fall back to their
        // no-interface results.
        this(factory, null, genericableId, fitableId, invokeContext);
    }

    /**
     * 使用代理工厂、泛服务接口类型、泛服务标识、服务实现标识和调用上下文初始化 {@link AbstractProxy}。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableClass 表示泛服务接口类型的 {@link Class}{@code <?>}。
     * @param genericableId 表示泛服务唯一标识的 {@link String}，为 {@code null} 时从泛服务接口类型获取。
     * @param fitableId 表示服务实现唯一标识的 {@link String}。
     * @param invokeContext 表示调用上下文的 {@link InvokeContext}。
     */
    public AbstractProxy(ProxyFactory factory, Class<?> genericableClass, String genericableId, String fitableId,
            InvokeContext invokeContext) {
        this.factory = Validation.notNull(factory, "The factory of proxy cannot be null.");
        this.genericableClass = genericableClass;
        // An explicit id takes precedence, so an empty string is kept as given; only a null id is
        // derived from the interface.
        this.genericableId = genericableId == null ? AnnotationUtils.getGenericableId(genericableClass) : genericableId;
        this.fitableId = fitableId;
        // A null context is replaced by the default context.
        this.invokeContext = ObjectUtils.nullIf(invokeContext, InvokeContext.defaultContext());
    }

    @Override
    public ProxyFactory getFactory() {
        return this.factory;
    }

    @Override
    public String getGenericableId() {
        return this.genericableId;
    }

    @Override
    public String getFitableId() {
        return this.fitableId;
    }

    @Override
    public Class<?> getGenericableClass() {
        return this.genericableClass;
    }

    /**
     * 获取泛服务接口类型的名称。
     *
     * @return 表示泛服务接口类型名称的 {@link Optional}{@code <}{@link String}{@code >}。
     */
    public Optional<String> getGenericableClassName() {
        // Empty when the proxy has no interface.
        return Optional.ofNullable(this.genericableClass).map(Class::getName);
    }

    @Override
    public List<Parameter> getParameters() {
        if (this.genericableClass == null) {
            return Collections.emptyList();
        }
        // The genericable method is looked up again on each call; nothing is cached here.
        return Arrays.asList(this.getGenericableMethod().getParameters());
    }

    @Override
    public Type getReturnType() {
        if (this.genericableClass == null) {
            return Object.class;
        }
        // The generic return type keeps type arguments, for example List<String> rather than the
        // raw List.
        return this.getGenericableMethod().getGenericReturnType();
    }

    private Method getGenericableMethod() {
        return AnnotationUtils.getGenericableMethod(this.genericableClass);
    }

    @Override
    public InvokeContext getInvokeContext() {
        return this.invokeContext;
    }

    @Override
    public boolean isTrustIgnored() {
        return false;
    }

    @Override
    public boolean isAopIgnored() {
        return false;
    }

    @Override
    public boolean isMeshIgnored() {
        return false;
    }

    @Override
    public boolean isLocalOnly() {
        // Loads configuration on every call, so a changed configuration applies to later checks; a
        // genericable with no configuration counts as not local-only.
        return this.factory.getConfigurationLoader()
                .load()
                .genericable(this.genericableId)
                .map(GenericableConfiguration::localOnly)
                .orElse(false);
    }
}
