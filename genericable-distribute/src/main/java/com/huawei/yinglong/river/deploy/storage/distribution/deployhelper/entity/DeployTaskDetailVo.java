package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 单个设备的部署任务详情
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeployTaskDetailVo {
    /**
     * 各步骤的任务详情
     */
    private List<Object> stepTaskDetails;
}
