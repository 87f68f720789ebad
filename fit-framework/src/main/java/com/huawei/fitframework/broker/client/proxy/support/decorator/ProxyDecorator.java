/*
 * Base for proxy wrappers. It holds one wrapped proxy and forwards every Proxy method to it, so a
 * subclass overrides only the calls it changes and inherits the rest. Wrappers can stack because
 * each one is itself a Proxy, and a call passes down the chain until some layer answers it.
 * Subclasses reach the wrapped proxy through proxy() or by calling the superclass method.
 */
package com.huawei.fitframework.broker.client.proxy.support.decorator;

import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.Validation;

import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 表示服务代理的装饰器，默认将所有方法委托给被装饰的代理。
 */
public abstract class ProxyDecorator implements Proxy {
    private final Proxy proxy;

    /**
     * 使用被装饰的代理初始化 {@link ProxyDecorator}。
     *
     * @param proxy 表示被装饰的代理的 {@link Proxy}。
     */
    public ProxyDecorator(Proxy proxy) {
        // Null is rejected here, so the forwarding methods below can use the field without a
        // check.
        this.proxy = Validation.notNull(proxy, "The proxy to decorate cannot be null.");
    }

    /**
     * 获取被装饰的代理。
     *
     * @return 表示被装饰的代理的 {@link Proxy}。
     */
    protected Proxy proxy() {
        return this.proxy;
    }

    @Override
    public ProxyFactory getFactory() {
        return this.proxy.getFactory();
    }

    @Override
    public List<Parameter> getParameters() {
        return this.proxy.getParameters();
    }

    @Override
    public Type getReturnType() {
        return this.proxy.getReturnType();
    }

    @Override
    public boolean isGenericProxy() {
        return this.proxy.isGenericProxy();
    }

    @Override
    public String getGenericableId() {
        return this.proxy.getGenericableId();
    }

    @Override
    public Class<?> getGenericableClass() {
        return this.proxy.getGenericableClass();
    }

    @Override
    public String getFitableId() {
        return this.proxy.getFitableId();
    }

    @Override
    public InvokeContext getInvokeContext() {
        return this.proxy.getInvokeContext();
    }

    /**
     * Subclasses that act around a call, such as MeshInDecorator, override this and end with
     * super.execute(args) so the chain continues to the wrapped proxy.
     */
    @Override
    public <T> T execute(Object... args) {
        return this.proxy.execute(args);
    }

    @Override
    public boolean isTrustIgnored() {
        return this.proxy.isTrustIgnored();
    }

    @Override
    public boolean isAopIgnored() {
        return this.proxy.isAopIgnored();
    }

    @Override
    public boolean isMeshIgnored() {
        return this.proxy.isMeshIgnored();
    }

    @Override
    public boolean isLocalOnly() {
        return this.proxy.isLocalOnly();
    }
}
