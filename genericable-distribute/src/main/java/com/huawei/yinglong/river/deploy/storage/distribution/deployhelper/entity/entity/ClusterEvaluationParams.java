package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 单个集群的评估参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterEvaluationParams {
    /**
     * 集群id
     */
    private String clusterId;

    /**
     * 映射版本
     */
    private String mappingVersion;

    /**
     * 子任务id列表
     */
    private List<String> subTaskIds;
}
