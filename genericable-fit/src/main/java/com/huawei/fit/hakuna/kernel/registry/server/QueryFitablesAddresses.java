package com.huawei.fit.hakuna.kernel.registry.server;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 查询 fitable 地址列表的服务声明。
 */
@Genericable("33be4142494e4742aa122555a451d996")
@FunctionalInterface
public interface QueryFitablesAddresses {
    /**
     * 服务的泛化标识。
     */
    String GENERIC_ID = "33be4142494e4742aa122555a451d996";

    /**
     * 获取 fitable 地址列表。
     *
     * @param fitables 一组 fitable。
     * @param version 版本信息。
     * @return fitable 地址列表。
     */
    List<FitableInstance> process(List<Fitable> fitables, String version);
}
