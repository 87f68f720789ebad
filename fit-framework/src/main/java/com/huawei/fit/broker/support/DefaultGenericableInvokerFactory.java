/*
 * Builds a fresh invoker per request. Ids the proxy factory contains get typed argument conversion
 * through DefaultGenericableInvoker. Other ids get GenericGenericableInvoker, which forwards raw
 * JSON text.
 */
package com.huawei.fit.broker.support;

import com.huawei.fit.broker.GenericableInvoker;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;

/**
 * 为泛服务调用器提供默认实现。
 *
 * @see DefaultGenericableInvoker
 * @see GenericGenericableInvoker
 */
@Fitable
public class DefaultGenericableInvokerFactory implements GenericableInvoker.Factory {
    @Override
    public GenericableInvoker create(ProxyFactory factory, String genericableId) {
        if (factory.contains(genericableId)) {
            return new DefaultGenericableInvoker(factory, genericableId);
        } else {
            return new GenericGenericableInvoker(factory, genericableId);
        }
    }
}
