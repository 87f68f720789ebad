package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 查询任务详情参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryTaskDetailParam {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 子任务id列表
     */
    private List<String> subTaskIds;
}
