package com.huawei.fitframework.broker.client.proxy;

/**
 * 代理装饰器工厂。
 *
 */
@FunctionalInterface
public interface ProxyDecoratorFactory {
    /**
     * 在指定的代理的基础上进行装饰，并返回装饰后的代理。
     *
     * @param proxy 表示待装饰代理的 {@link Proxy}。
     * @return 表示装饰后的代理的 {@link Proxy}。
     */
    Proxy decorate(Proxy proxy);
}
