package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;

/**
 * 查询任务详情
 */
@FunctionalInterface
@Genericable(QueryTaskDetail.GENERIC_ID)
public interface QueryTaskDetail {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "55de19f82d884d309045734ff830040a";

    /**
     * 查询任务及各设备的详情
     *
     * @param param 查询参数
     * @return 任务详情
     */
    Response<MultiDeployTaskDetail> process(QueryTaskDetailParam param);
}
