package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * BMC配置参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigDataParam {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 子任务id列表
     */
    private List<String> subTaskIds;

    /**
     * 设备uid列表
     */
    private List<String> devUids;
}
