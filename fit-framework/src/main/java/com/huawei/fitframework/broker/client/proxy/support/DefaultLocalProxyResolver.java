/*
 * Registers a local proxy for each instance method that carries Fitable with a generic interface
 * and a non-blank fitable id. The genericable id is read from the interface the annotation names,
 * and the proxy factory is taken from the container. The component brief goes into the proxy as
 * the component factory that supplies the target instance at call time. Registration goes through
 * the registry given at creation.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link LocalProxyResolver} 提供默认实现：方法以 {@link Fitable} 标注且指定了泛服务接口时，存入本地代理。
 */
@Slf4j
class DefaultLocalProxyResolver implements LocalProxyResolver {
    private final ComponentContainer container;
    private final ProxyRepository.Registry registry;

    DefaultLocalProxyResolver(ComponentContainer container, ProxyRepository.Registry registry) {
        this.container = container;
        this.registry = registry;
    }

    @Override
    public void resolve(ComponentBrief brief, Method method) {
        Fitable annotation = method.getDeclaredAnnotation(Fitable.class);
        // Void.class is treated as no interface, and static methods are left out, so only
        // annotated instance methods bound to an interface continue.
        if (annotation == null || annotation.generic() == Void.class || Modifier.isStatic(method.getModifiers())) {
            return;
        }
        String genericableId = AnnotationUtils.getGenericableId(annotation.generic());
        // Without both ids the proxy could not be keyed in the registry, so such methods are
        // skipped without error.
        if (StringUtils.isBlank(genericableId) || StringUtils.isBlank(annotation.id())) {
            return;
        }
        // The brief is the component factory handed over by the registry, so every call reaches
        // the component of that very registry.
        ProxyFactory factory = this.container.require(ProxyFactory.class);
        this.registry.store(genericableId,
                annotation.id(),
                new LocalProxy(factory, annotation.generic(), annotation.id(), (ComponentFactory) brief, method));
        log.debug("Local fitable resolved. [genericableId={}, fitableId={}, method={}]",
                genericableId,
                annotation.id(),
                method.getName());
    }
}
