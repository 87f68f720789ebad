package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiTaskParam;

/**
 * 提交多集群评估任务
 */
@FunctionalInterface
@Genericable(SubmitMultiTask.GENERIC_ID)
public interface SubmitMultiTask {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "cab4ec62bbc34973a9068a41e76db0d1";

    /**
     * 提交多集群评估任务
     *
     * @param param 评估任务参数
     * @return 执行结果
     */
    Response<String> process(MultiTaskParam param);
}
