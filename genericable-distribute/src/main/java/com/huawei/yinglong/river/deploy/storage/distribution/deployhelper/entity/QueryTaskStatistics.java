package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;

/**
 * 查询任务统计
 */
@FunctionalInterface
@Genericable(QueryTaskStatistics.GENERIC_ID)
public interface QueryTaskStatistics {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "86f63dd2a6024c31b2a8a68b4c2c5b89";

    /**
     * 查询任务各子任务的执行统计
     *
     * @param taskId 任务id
     * @param subTaskIds 以逗号分隔的子任务id
     * @return 执行统计
     */
    Response<TaskStatistics> process(String taskId, String subTaskIds);
}
