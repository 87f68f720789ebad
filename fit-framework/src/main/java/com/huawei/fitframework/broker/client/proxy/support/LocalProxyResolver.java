package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;

import java.lang.reflect.Method;

/**
 * 表示本地代理的解析器，将组件中以 {@link com.huawei.fitframework.annotation.Fitable} 标注的方法存入代理仓库。
 */
public interface LocalProxyResolver {
    /**
     * 解析组件的方法，若为服务实现方法，则为其创建本地代理。
     *
     * @param brief 表示组件的 {@link ComponentBrief}。
     * @param method 表示组件方法的 {@link Method}。
     */
    void resolve(ComponentBrief brief, Method method);

    /**
     * 获取本地代理解析器的工厂。
     *
     * @return 表示本地代理解析器工厂的 {@link Factory}。
     */
    static Factory factory() {
        return DefaultLocalProxyResolver::new;
    }

    /**
     * 表示本地代理解析器的工厂。
     */
    @FunctionalInterface
    interface Factory {
        /**
         * 创建本地代理解析器。
         *
         * @param container 表示组件容器的 {@link ComponentContainer}。
         * @param registry 表示存储代理的 {@link ProxyRepository.Registry}。
         * @return 表示本地代理解析器的 {@link LocalProxyResolver}。
         */
        LocalProxyResolver create(ComponentContainer container, ProxyRepository.Registry registry);
    }
}
