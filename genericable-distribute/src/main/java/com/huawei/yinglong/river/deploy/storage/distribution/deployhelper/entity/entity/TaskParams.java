package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 部署子任务工单参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskParams {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 子任务id列表
     */
    private List<String> subTaskIds;

    /**
     * 部署版本
     */
    private String deployVersion;

    /**
     * 设备id列表
     */
    private List<String> devIds;
}
