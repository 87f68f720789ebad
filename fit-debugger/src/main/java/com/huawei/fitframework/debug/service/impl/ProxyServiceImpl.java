/*
 * Turns a name typed by the user into a proxy for a genericable interface. A class from the proxy
 * factory's list matches when its simple or fully qualified name equals the input, ignoring case.
 * The broker client then supplies either the default proxy or the proxy for a given alias.
 */
package com.huawei.fitframework.debug.service.impl;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.debug.exception.FitDebugException;
import com.huawei.fitframework.debug.service.ProxyService;

import lombok.RequiredArgsConstructor;

/**
 * 描述：{@link ProxyService} 实现类.
 */
@Fitable
@RequiredArgsConstructor
public class ProxyServiceImpl implements ProxyService {
    private final ProxyFactory proxyFactory;

    @Override
    public Object requireByFuzzyInput(String fuzzyGeneric) {
        // If classes in different packages share a simple name, findAny leaves the choice open and
        // only the full name selects one. A null proxy from the broker also empties the Optional
        // and throws NO_GENERIC_FOUND.
        return this.proxyFactory.listGenericableClasses()
                .stream()
                .filter(clazz -> this.match(clazz, fuzzyGeneric))
                .findAny()
                .map(clazz -> this.proxyFactory.getBrokerClient().getProxyByDefault(clazz))
                .orElseThrow(() -> FitDebugException.NO_GENERIC_FOUND);
    }

    @Override
    public Object requireByFuzzyInput(String fuzzyGeneric, String alias) {
        return this.proxyFactory.listGenericableClasses()
                .stream()
                .filter(clazz -> this.match(clazz, fuzzyGeneric))
                .findAny()
                .map(clazz -> this.proxyFactory.getBrokerClient().getProxyByAlias(clazz, alias))
                .orElseThrow(() -> FitDebugException.NO_GENERIC_FOUND);
    }

    private boolean match(Class<?> clazz, String fuzzyInput) {
        // For example, both "bannerservice" and
        // "com.huawei.fitframework.debug.service.BannerService" match BannerService.
        return StringUtils.equalsIgnoreCase(clazz.getSimpleName(), fuzzyInput)
                || StringUtils.equalsIgnoreCase(clazz.getName(), fuzzyInput);
    }
}
