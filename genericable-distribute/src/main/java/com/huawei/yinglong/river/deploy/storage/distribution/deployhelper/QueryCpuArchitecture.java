package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.CpuArchitectureParam;

/**
 * 查询CPU架构
 */
@FunctionalInterface
@Genericable(QueryCpuArchitecture.GENERIC_ID)
public interface QueryCpuArchitecture {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "940517edb8f64e7a98cbb9465bff0fff";

    /**
     * 查询设备的CPU架构
     *
     * @param param 查询参数
     * @return CPU架构
     */
    Response<String> process(CpuArchitectureParam param);
}
