package com.huawei.fit.broker;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;

/**
 * 表示泛服务调用器。
 *
 * @see Genericable
 * @see InvokeContext
 */
public interface GenericableInvoker {
    /**
     * 设置服务调用的别名。
     *
     * @param alias 表示服务别名的 {@link String}。
     * @return 表示泛服务调用器的 {@link GenericableInvoker}。
     */
    GenericableInvoker setAlias(String alias);

    /**
     * 设置服务调用的目标进程 ID。
     *
     * @param worker 表示目标进程 ID 的 {@link String}。
     * @return 表示泛服务调用器的 {@link GenericableInvoker}。
     */
    GenericableInvoker setWorker(String worker);

    /**
     * 以 JSON 格式获取泛服务调用请求，返回 JSON 格式的泛服务调用响应。
     *
     * @param requestJson 表示请求的 JSON 字符串的 {@link String}。
     * @param context 表示调用上下文的 {@link InvokeContext}。
     * @return 表示调用结果的 {@link String}。
     */
    String invoke(String requestJson, InvokeContext context);

    /**
     * 表示 {@link GenericableInvoker} 的工厂类。
     */
    @Genericable
    @FunctionalInterface
    interface Factory {
        /**
         * 创建泛服务调用器。
         *
         * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
         * @param genericableId 表示泛服务唯一标识的 {@link String}。
         * @return 表示泛服务调用器的 {@link GenericableInvoker}。
         */
        GenericableInvoker create(ProxyFactory proxyFactory, String genericableId);
    }
}
