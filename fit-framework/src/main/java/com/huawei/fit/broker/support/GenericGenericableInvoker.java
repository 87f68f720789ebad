/*
 * Serves genericables the proxy factory does not contain, routing by id through the broker
 * client's generic-invoke router. Arguments and the result stay as JSON text rather than typed
 * objects.
 */
package com.huawei.fit.broker.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.ObjectUtils;

/**
 * 为泛服务调用提供泛服务实现。
 *
 * @see AbstractGenericableInvoker
 */
public class GenericGenericableInvoker extends AbstractGenericableInvoker {
    /**
     * 创建 {@link GenericGenericableInvoker} 的新实例。
     *
     * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     */
    public GenericGenericableInvoker(ProxyFactory proxyFactory, String genericableId) {
        super(proxyFactory, genericableId);
    }

    @Override
    protected RouterV2 getRouter() {
        return this.getProxyFactory().getBrokerClient().get4GenericInvoke(this.getGenericableId());
    }

    @Override
    protected Object[] parseArguments(ObjectMapper mapper, JsonNode requestJson) {
        // Every array element becomes one argument; an empty array gives no arguments.
        Object[] args = new Object[requestJson.size()];
        for (int i = 0; i < args.length; i++) {
            JsonNode arg = requestJson.get(i);
            // toString yields JSON text, so ["a", 1] becomes the strings "\"a\"" (quotes kept) and
            // "1".
            args[i] = arg.toString();
        }
        return args;
    }

    @Override
    protected String emitResponse(Object response) {
        // The result is passed through as a String with no serialization step, unlike
        // DefaultGenericableInvoker.
        return ObjectUtils.cast(response);
    }
}
