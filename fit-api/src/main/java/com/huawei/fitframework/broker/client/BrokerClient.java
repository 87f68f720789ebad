package com.huawei.fitframework.broker.client;

import java.util.Map;

/**
 * 表示 Broker 客户端，为泛服务提供路由器和调用代理。
 */
public interface BrokerClient {
    /**
     * 获取指定泛服务接口的路由器。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <?>}。
     * @return 表示路由器的 {@link RouterV2}。
     */
    RouterV2 get(Class<?> genericableClass);

    /**
     * 获取用于泛化调用的路由器，调用参数与结果不依赖泛服务接口类型。
     *
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     * @return 表示路由器的 {@link RouterV2}。
     */
    RouterV2 get4GenericInvoke(String genericableId);

    /**
     * 获取按优先规则路由的泛服务代理。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示泛服务代理的 {@link T}；当该泛服务没有任何服务实现时，为 {@code null}。
     */
    <T> T getProxy(Class<T> genericableClass);

    /**
     * 获取按优先规则路由并使用指定调用上下文的泛服务代理。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param context 表示调用上下文的 {@link InvokeContext}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示泛服务代理的 {@link T}；当该泛服务没有任何服务实现时，为 {@code null}。
     */
    <T> T getProxy(Class<T> genericableClass, InvokeContext context);

    /**
     * 获取路由到指定别名的服务实现的泛服务代理。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param alias 表示服务实现别名的 {@link String}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示泛服务代理的 {@link T}；当该泛服务没有任何服务实现时，为 {@code null}。
     */
    <T> T getProxyByAlias(Class<T> genericableClass, String alias);

    /**
     * 获取路由到指定服务实现的泛服务代理。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param fitableId 表示服务实现唯一标识的 {@link String}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示泛服务代理的 {@link T}；当该泛服务没有任何服务实现时，为 {@code null}。
     */
    <T> T getProxyByFitableId(Class<T> genericableClass, String fitableId);

    /**
     * 获取路由到默认服务实现的泛服务代理。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示泛服务代理的 {@link T}；当该泛服务没有任何服务实现时，为 {@code null}。
     */
    <T> T getProxyByDefault(Class<T> genericableClass);

    /**
     * 列出泛服务的所有服务实现。
     *
     * @param genericableClass 表示泛服务接口的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示泛服务接口的类型。
     * @return 表示服务实现名称与其代理的 {@link Map}{@code <}{@link String}{@code , }{@link T}{@code >}。
     */
    <T> Map<String, T> list(Class<T> genericableClass);
}
