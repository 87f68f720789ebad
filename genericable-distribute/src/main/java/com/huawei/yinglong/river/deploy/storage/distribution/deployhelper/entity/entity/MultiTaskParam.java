package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 多集群评估任务参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiTaskParam {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 各集群的评估参数
     */
    private List<ClusterEvaluationParams> clusterParams;
}
