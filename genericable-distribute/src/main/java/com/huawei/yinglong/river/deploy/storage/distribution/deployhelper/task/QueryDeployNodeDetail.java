package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryDetailParam;

/**
 * 查询部署节点详情
 */
@FunctionalInterface
@Genericable(QueryDeployNodeDetail.GENERIC_ID)
public interface QueryDeployNodeDetail {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "abd9afc5d9424dfc903bc072f5a42806";

    /**
     * 查询部署节点的任务详情
     *
     * @param param 查询参数
     * @return 任务详情
     */
    Response<DeployTaskDetailVo> process(QueryDetailParam param);
}
