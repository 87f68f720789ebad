package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;

/**
 * 启动设备发现
 */
@FunctionalInterface
@Genericable(StartSsdpSearch.GENERIC_ID)
public interface StartSsdpSearch {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "6fb409d0f9a0406a8f0ac56e7f6d3cdc";

    /**
     * 启动SSDP设备发现任务
     *
     * @param params 工单参数
     * @return 执行结果
     */
    Response<String> process(TaskParams params);
}
