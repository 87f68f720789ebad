/*
 * Supplies the value injected into a bean's field, in one of two ways. For a field typed
 * BrokerClient it returns the container's BrokerClient. For any other field type it first
 * registers that type as a genericable with the proxy factory. It then subscribes to and downloads
 * that type's configuration from the config center, and finally resolves the field through the
 * container's dependency resolver. Config-value fields use only that last resolution step.
 */
package com.huawei.fitframework.runtime.support.proxy;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.util.AnnotationUtils;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.runtime.proxy.ProxyContext;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Fit代理引用信息
 */
public class DefaultProxyContext implements ProxyContext {
    /**
     * The genericable id is appended to this prefix to form the config key; for example, id "x1"
     * gives "fit.public.genericables.x1".
     */
    private static final String GENERICABLE_RESOURCE_PREFIX = "fit.public.genericables.";

    private final ProxyFactory factory;
    private final ComponentContainer container;

    public DefaultProxyContext(ProxyFactory factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @Override
    public Object getFitProxy(Object bean, String beanName, Field field) {
        Class<?> genericableClass = field.getType();
        // A BrokerClient field skips registration and the config download, and fails with
        // IllegalStateException when the container holds no BrokerClient.
        if (genericableClass == BrokerClient.class) {
            return this.container.get(BrokerClient.class)
                    .orElseThrow(() -> new IllegalStateException("No BrokerClient."));
        }
        // These steps run on every call for a non-BrokerClient field, in this order, before the
        // field is resolved.
        this.factory.registerGenericable(genericableClass);
        downloadGenericableConfigurations(genericableClass);
        return resolveDependency(bean, beanName, field);
    }

    private void downloadGenericableConfigurations(Class<?> genericableClass) {
        String genericableId = AnnotationUtils.getGenericableId(genericableClass);
        String genericableKey = GENERICABLE_RESOURCE_PREFIX + genericableId;
        ConfigCenterClient configClient = this.factory.getBrokerClient().getProxy(ConfigCenterClient.class);
        ConfigCenterListener configCenterListener =
                this.factory.getBrokerClient().getProxy(ConfigCenterListener.class);
        // The subscription group is built from the app.name setting; for example, app "demo"
        // subscribes under "demo:genericables".
        String appName = ObjectUtils.cast(this.container.require(Config.class).get(this, "app.name"));
        configClient.subscribe(StringUtils.format("{0}:genericables", appName), genericableKey);
        // Only this genericable's key is downloaded, and the result is passed to the config-center
        // listener's onPropertiesChanged.
        configClient.download(Collections.singletonList(genericableKey), configCenterListener::onPropertiesChanged);
    }

    @Override
    public Object getConfigValue(Object bean, String beanName, Field field) {
        return resolveDependency(bean, beanName, field);
    }

    /**
     * The bean is described as a singleton component named beanName with the bean's runtime class,
     * and the resolver's value for the field is returned.
     */
    private Object resolveDependency(Object bean, String beanName, Field field) {
        return this.container.getDependencyResolver()
                .resolve(
                        ComponentBrief.builder()
                                .setComponentName(beanName)
                                .setComponentClass(bean.getClass())
                                .setStereotype("singleton")
                                .build(),
                        bean,
                        field)
                .getValue();
    }
}
