/*
 * Supplies lazily bound proxies for genericable-interface dependencies. It resolves constructor
 * parameters of such a type, and fields of such a type that are marked Fit, by creating a JDK
 * dynamic proxy. The proxy's handler asks the broker client for the real proxy on the first
 * business call and caches it. The resolver never claims a constructor, so other resolvers decide
 * which constructor to use. The alias and retry values of Fit pass from the injection point into
 * the handler.
 */
package com.huawei.fitframework.broker.client.ioc;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;

/**
 * 表示泛服务的依赖解决器：为泛服务接口类型的构造参数和以 {@link Fit} 标注的字段注入泛服务代理。
 * <p>注入的代理在第一次调用时才向 {@link BrokerClient} 获取，因此服务实现可以晚于使用方加载。</p>
 */
public class FitableDependencyResolver implements DependencyResolver {
    /**
     * Every handler this resolver creates shares this client and reads it through the
     * outer-instance reference when it first fetches a delegate.
     */
    private final BrokerClient brokerClient;

    /**
     * 使用 {@link BrokerClient} 初始化 {@link FitableDependencyResolver}。
     *
     * @param brokerClient 表示 Broker 客户端的 {@link BrokerClient}。
     */
    public FitableDependencyResolver(BrokerClient brokerClient) {
        this.brokerClient = Validation.notNull(brokerClient, "The broker client to resolve fitables cannot be null.");
    }

    @Override
    public boolean isPreferredConstructor(Constructor<?> constructor) {
        // Always false: this resolver only fills dependencies and never votes on which constructor
        // to use.
        return false;
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Parameter parameter) {
        // Parameters need no Fit annotation; any genericable interface type qualifies.
        return AnnotationUtils.isGenericableInterface(parameter.getType());
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Field field) {
        // Fields, unlike parameters, must also carry Fit.
        return field.isAnnotationPresent(Fit.class) && AnnotationUtils.isGenericableInterface(field.getType());
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Parameter parameter) {
        // With this guard, resolve also works on its own: an unsupported parameter yields a
        // failure result instead of a proxy.
        if (!this.isResolvable(component, parameter)) {
            return DependencyResolvingResult.failure();
        }
        // A parameter may have no Fit annotation; the handler then uses an empty alias and zero
        // retry.
        return DependencyResolvingResult.create(this.createProxy(parameter.getType(),
                parameter.getAnnotation(Fit.class)));
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Object bean, Field field) {
        if (!this.isResolvable(component, field)) {
            return DependencyResolvingResult.failure();
        }
        return DependencyResolvingResult.create(this.createProxy(field.getType(), field.getAnnotation(Fit.class)));
    }

    /**
     * The proxy is defined in the interface's own class loader and implements only that interface,
     * so it can be assigned to the injected type.
     */
    private Object createProxy(Class<?> genericableClass, Fit annotation) {
        return Proxy.newProxyInstance(genericableClass.getClassLoader(),
                new Class<?>[] {genericableClass},
                new LazyInvocationHandler(genericableClass, annotation));
    }

    /**
     * 第一次调用时获取泛服务代理并缓存，之后的调用都委托给它。{@link Fit#alias()} 优先于 {@link Fit#retry()}。
     */
    private class LazyInvocationHandler implements InvocationHandler {
        private final Class<?> genericableClass;
        private final String alias;
        private final int retry;
        /**
         * Cached broker proxy, null until the first non-Object call; volatile, so a delegate
         * written by one thread is visible to the others.
         */
        private volatile Object delegate;

        LazyInvocationHandler(Class<?> genericableClass, Fit annotation) {
            this.genericableClass = genericableClass;
            this.alias = annotation == null ? "" : annotation.alias();
            this.retry = annotation == null ? 0 : annotation.retry();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are answered locally, so equality, hashing and printing of the
            // injected proxy never trigger a broker lookup; equals compares proxy identity, and
            // every other Object method returns a text naming the genericable.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "Fit proxy of genericable " + this.genericableClass.getName();
                }
            }
            try {
                // Reflection wraps what the delegate throws; rethrowing the cause gives callers
                // the same exception a direct call would.
                return method.invoke(this.getDelegate(), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private Object getDelegate() {
            if (this.delegate == null) {
                BrokerClient client = FitableDependencyResolver.this.brokerClient;
                // A non-blank alias wins, and retry is then ignored; otherwise retry goes into a
                // fresh invoke context, so Fit with retry 3 and no alias leads to getProxy with
                // retry 3.
                this.delegate = StringUtils.isNotBlank(this.alias)
                        ? client.getProxyByAlias(this.genericableClass, this.alias)
                        : client.getProxy(this.genericableClass, InvokeContext.builder().retry(this.retry).build());
            }
            // When the broker returns null the field stays null, so the lookup is tried again on
            // the next call instead of being remembered as a failure.
            if (this.delegate == null) {
                throw new FitableNotFoundException(this.genericableClass.getName(),
                        "",
                        StringUtils.format("No fitable of genericable. [genericable={0}]",
                                this.genericableClass.getName()));
            }
            return this.delegate;
        }
    }
}
