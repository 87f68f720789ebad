package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 部署任务整体详情
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeployTaskDetail {
    /**
     * 任务进度
     */
    private double progress;
}
