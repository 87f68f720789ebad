/*
 * Wraps a proxy so that each execution is reported to an aspect handler obtained from the broker
 * client. The result of the handler's before call is saved in the context, then the wrapped call
 * runs. Its value, or the runtime exception or error it throws, is recorded before after is called
 * in a finally block. When the broker client returns no handler, the call goes straight through,
 * and decorate leaves AOP-ignored proxies unwrapped.
 */
package com.huawei.fitframework.broker.client.proxy.support.decorator;

import com.huawei.fitframework.aspect.AspectCallInfo;
import com.huawei.fitframework.aspect.AspectCallResult;
import com.huawei.fitframework.aspect.AspectContext;
import com.huawei.fitframework.aspect.AspectHandler;
import com.huawei.fitframework.aspect.ProxyCallType;
import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.support.AbstractRemoteProxy;
import com.huawei.fitframework.core.common.util.Validation;

/**
 * 表示服务代理的切面装饰器：调用前后通知 {@link AspectHandler}，没有 {@link AspectHandler} 时直接调用。
 */
public class AspectDecorator extends ProxyDecorator {
    private final ProxyCallType callType;

    /**
     * 使用委托的服务代理和调用类型初始化 {@link AspectDecorator}。
     *
     * @param proxy 表示委托的服务代理的 {@link Proxy}。
     * @param callType 表示调用类型的 {@link ProxyCallType}。
     */
    public AspectDecorator(Proxy proxy, ProxyCallType callType) {
        super(proxy);
        this.callType = callType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute(Object... args) {
        // The handler is looked up on every call, so a handler that becomes available later is
        // used from then on.
        AspectHandler<Object> handler = this.getFactory().getCachedBrokerClient().getProxy(AspectHandler.class);
        if (handler == null) {
            return super.execute(args);
        }
        AspectCallInfo callInfo = AspectCallInfo.builder()
                .args(args)
                .clazz(this.getGenericableClass())
                .target(this.proxy() instanceof AbstractRemoteProxy
                        ? ((AbstractRemoteProxy) this.proxy()).getTarget()
                        : null)
                .invokerType(this.callType)
                .handlerType(ProxyCallType.LOCAL)
                .targetBundle(BundleIdentity.create(this.getGenericableId(), this.getFitableId()))
                .build();
        AspectContext<Object> context = new AspectContext<>(callInfo);
        context.setBeforeValue(handler.before(context));
        AspectCallResult result = new AspectCallResult();
        try {
            T value = super.execute(args);
            result.setResult(value);
            return value;
        } catch (RuntimeException | Error e) {
            // The thrown exception itself becomes the result and the status marks failure; the
            // exception is rethrown unchanged.
            result.setResult(e);
            result.setStatus(AspectCallResult.STATUS_EXCEPTION);
            result.setSucceeded(false);
            throw e;
        } finally {
            // Runs on success and failure alike, so after always sees the result recorded for this
            // call.
            context.setResult(result);
            handler.after(context);
        }
    }

    /**
     * 使用切面装饰器装饰指定的代理。忽略切面的代理不被装饰。
     *
     * @param proxy 表示服务代理的 {@link Proxy}。
     * @param callType 表示调用类型的 {@link ProxyCallType}。
     * @return 表示装饰后的代理的 {@link Proxy}。
     * @throws IllegalArgumentException {@code proxy} 为 {@code null}。
     */
    public static Proxy decorate(Proxy proxy, ProxyCallType callType) {
        Validation.notNull(proxy, "The proxy to decorate with aspect decorator cannot be null.");
        // Proxies that opt out of AOP are returned as is, so no handler lookup is ever made for
        // them.
        if (proxy.isAopIgnored()) {
            return proxy;
        }
        return new AspectDecorator(proxy, callType);
    }
}
