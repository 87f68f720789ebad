package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.ioc.ComponentFactory;

import java.lang.reflect.Method;

/**
 * 表示调用本进程中组件方法的代理。
 */
public class LocalProxy extends AbstractProxy {
    private final ComponentFactory component;
    private final Method method;

    /**
     * 初始化 {@link LocalProxy}。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableClass 表示泛服务接口类型的 {@link Class}{@code <?>}。
     * @param fitableId 表示服务实现唯一标识的 {@link String}。
     * @param component 表示提供服务实现的组件的 {@link ComponentFactory}。
     * @param method 表示服务实现方法的 {@link Method}。
     */
    public LocalProxy(ProxyFactory factory, Class<?> genericableClass, String fitableId, ComponentFactory component,
            Method method) {
        super(factory, genericableClass, null, fitableId, InvokeContext.defaultContext());
        this.component = component;
        this.method = method;
    }

    /**
     * 执行组件的服务实现方法。
     *
     * @param args 表示函数的参数列表的 {@link Object}{@code []}。
     * @param <T> 表示函数的返回类型。
     * @return 表示服务实现方法返回值的 {@link T}。
     * @throws com.huawei.fitframework.core.common.exception.MethodInvocationException 当服务实现方法抛出异常时。
     */
    @Override
    public <T> T execute(Object... args) {
        return ReflectionUtils.invoke(this.component.get(), this.method, args);
    }

    @Override
    public boolean isGenericProxy() {
        return false;
    }
}
