package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;

/**
 * 重试部署工单
 */
@FunctionalInterface
@Genericable(RetryTask.GENERIC_ID)
public interface RetryTask {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "6c848b56e2664da68c581d5b5461d7eb";

    /**
     * 重试部署工单
     *
     * @param params 工单参数
     * @return 执行结果
     */
    Response<String> process(TaskParams params);
}
