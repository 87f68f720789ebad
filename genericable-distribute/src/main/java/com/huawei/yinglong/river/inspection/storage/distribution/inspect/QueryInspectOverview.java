package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

/**
 * 查询巡检概览
 */
@FunctionalInterface
@Genericable(QueryInspectOverview.GENERIC_ID)
public interface QueryInspectOverview {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "99dfa5fddd9d41388bd03c27b96d82a9";

    /**
     * 查询巡检任务的概览
     *
     * @param taskId 任务id
     * @return 巡检概览
     */
    Response<TaskOverviewDTO> process(String taskId);
}
