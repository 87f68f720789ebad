package com.huawei.fitframework.broker.conf;

import java.util.Collection;
import java.util.Optional;

/**
 * 表示 Broker 的配置。
 *
 */
public interface BrokerConfiguration {
    /**
     * 获取服务列表。
     *
     * @return 表示服务列表的 {@link Collection}{@code <}{@link GenericableConfiguration}{@code >}。
     */
    Collection<GenericableConfiguration> genericables();

    /**
     * 获取指定服务 ID 的服务。
     *
     * @param genericableId 表示服务 ID 的 {@link String}。
     * @return 表示服务定义的 {@link Optional}{@code <}{@link GenericableConfiguration}{@code >}。
     */
    Optional<GenericableConfiguration> genericable(String genericableId);

    /**
     * 获取指定服务和服务实现 ID 的服务实现。
     *
     * @param genericableId 表示服务 ID 的 {@link String}。
     * @param fitableId 表示服务实现 ID 的 {@link String}。
     * @return 表示服务中的服务实现定义的 {@link Optional}{@code <}{@link FitableConfiguration}{@code >}。
     */
    default Optional<FitableConfiguration> fitable(String genericableId, String fitableId) {
        // The result is empty when the genericable is missing or has no such fitable; the fitable
        // is looked up only within the genericable found for this id.
        return this.genericable(genericableId).flatMap(genericable -> genericable.fitable(fitableId));
    }
}
