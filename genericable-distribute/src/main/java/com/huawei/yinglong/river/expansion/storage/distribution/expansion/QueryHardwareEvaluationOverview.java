package com.huawei.yinglong.river.expansion.storage.distribution.expansion;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;

/**
 * 查询硬件评估概览
 */
@FunctionalInterface
@Genericable(QueryHardwareEvaluationOverview.GENERIC_ID)
public interface QueryHardwareEvaluationOverview {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "adf11499bb09422985a697591c6480e7";

    /**
     * 查询硬件评估任务的概览
     *
     * @param taskId 任务id
     * @return 评估概览
     */
    Response<MultiHardwareEvaluationOverview> process(String taskId);
}
