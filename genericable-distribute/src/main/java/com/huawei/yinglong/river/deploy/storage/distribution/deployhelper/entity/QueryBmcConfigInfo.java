package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 查询BMC配置信息
 */
@FunctionalInterface
@Genericable(QueryBmcConfigInfo.GENERIC_ID)
public interface QueryBmcConfigInfo {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "ee1b20577dfd47198dc3c63ffd2d5611";

    /**
     * 查询设备的BMC配置信息
     *
     * @param taskId 任务id
     * @param devIp 设备IP
     * @return BMC配置信息
     */
    Response<String> process(String taskId, String devIp);
}
