package com.huawei.fitframework.registry.registry.service;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fitframework.annotation.Genericable;

import java.util.Set;

/**
 * 表示服务注册器的接口。
 *
 */
@Genericable
public interface RegisterFitableService {
    /**
     * 上线服务。
     *
     * @param registeringFitables 待上线的 Fitable 集合。
     */
    void onlineFitables(Set<FitableMeta> registeringFitables);

    /**
     * 下线服务。
     *
     * @param registeringFitables 待下线的 Fitable 集合。
     */
    void offlineFitables(Set<FitableMeta> registeringFitables);
}
