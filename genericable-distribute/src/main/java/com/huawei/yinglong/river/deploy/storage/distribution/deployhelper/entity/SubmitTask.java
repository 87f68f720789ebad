package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;

/**
 * 提交部署子任务
 */
@FunctionalInterface
@Genericable(SubmitTask.GENERIC_ID)
public interface SubmitTask {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "0b1309d62dc9428ea41797c8e8e03d71";

    /**
     * 提交部署子任务
     *
     * @param params 工单参数
     * @return 执行结果
     */
    Response<String> process(TaskParams params);
}
