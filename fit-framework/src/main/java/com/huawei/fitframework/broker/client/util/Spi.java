package com.huawei.fitframework.broker.client.util;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fitframework.broker.client.filter.Target;

import java.util.List;

/**
 * 表示服务发现的扩展点。
 */
public interface Spi {
    /**
     * 获取指定服务的终端地址列表。
     *
     * @param genericableId 表示服务的唯一标识的 {@link String}。
     * @param genericableVersion 表示服务版本的 {@link String}。
     * @param fitableId 表示服务实现名称的 {@link String}。
     * @return 表示终端地址列表的 {@link List}{@code<}{@link Target}{@code>}。
     */
    List<Target> lookup(String genericableId, String genericableVersion, String fitableId);

    /**
     * 获取本地应用实例。
     *
     * @return 表示本地应用实例的 {@link ApplicationInstance}。
     */
    ApplicationInstance getLocalApplicationInstance();
}
