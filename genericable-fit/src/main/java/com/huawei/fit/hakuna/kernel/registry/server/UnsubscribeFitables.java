package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 解订阅Fitable
 *
 */
@FunctionalInterface
@Genericable(UnsubscribeFitables.GENERIC_ID)
public interface UnsubscribeFitables {
    /** 取消订阅Fitables注册表Genericable ID */
    String GENERIC_ID = "087994fc907b4f76b9f9b2a62e07ef2c";

    /**
     * 与genericableId、fitableId对应的Fitable解订阅指定的Fitable实例
     *
     * @param fitables 待解订阅的Fitable实例
     * @param genericableId genericableId
     * @param fitableId fitableId
     */
    void process(List<Fitable> fitables, String genericableId, String fitableId);
}
