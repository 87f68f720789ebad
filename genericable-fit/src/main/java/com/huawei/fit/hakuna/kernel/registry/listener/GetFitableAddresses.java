package com.huawei.fit.hakuna.kernel.registry.listener;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 提供根据 Fitable 查询所有可用地址的接口。
 */
@Genericable(GetFitableAddresses.GENERIC_ID)
@FunctionalInterface
public interface GetFitableAddresses {
    /**
     * 该服务的泛服务唯一标识。
     */
    String GENERIC_ID = "bcad5d59d90b4ee88f195cd7356389fc";

    /**
     * 根据 fitable 查询所有可用地址。
     *
     * @param fitable 待查询的 fitable。
     * @return 可用的 {@link FitableInstance 地址}。
     */
    FitableInstance process(Fitable fitable);
}
