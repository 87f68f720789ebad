package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 部署任务详情：整体详情及各设备详情
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiDeployTaskDetail {
    /**
     * 任务整体详情
     */
    private DeployTaskDetail detail;

    /**
     * 各设备的任务详情
     */
    private List<DeployTaskDetailVo> deployTaskDetails;
}
