/*
 * Turns one EvaluationParams request into the two payloads an expansion evaluation sends out: a
 * hardware MultiTaskParam and a storage StartInspectParams. Both carry the same taskId. Both have
 * one entry per selected cluster, in the order of getSelectedClusterIds(). The storage entries are
 * derived from the hardware cluster list, so the two payloads always cover the same clusters.
 */
package com.huawei.yinglong.distributed.expansion.util;

import com.huawei.yinglong.distributed.expansion.entity.request.EvaluationParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ClusterEvaluationParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiTaskParam;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckDevParams;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.StartInspectParams;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @description 分布式扩容参数转换服务
 */
public class EvaluationParamBuilder {
    /**
     * Scene label attached to every storage inspection request built here.
     */
    private static final String EXPANSION = "FsExpansion";

    /**
     * 版本检查子任务的标识，非仅存储评估时下发给各集群
     */
    public static final String CHECK = "version_check";

    /**
     * 硬件检查参数构造
     *
     * @param params 分布式扩容参数
     * @return MultiTaskParam
     */
    public static MultiTaskParam buildHardwareParam(EvaluationParams params) {
        return MultiTaskParam.builder()
                .taskId(params.getTaskId())
                .clusterParams(buildClusterEvaluationParams(params))
                .build();
    }

    /**
     * For example, selected clusters [c1, c2] with storageOnly false give two entries whose
     * subTaskIds are each [version_check]; with storageOnly true both lists are empty.
     * mappingVersion is whatever getDeviceVersion() returns for that cluster id.
     */
    private static List<ClusterEvaluationParams> buildClusterEvaluationParams(EvaluationParams params) {
        return params.getSelectedClusterIds().stream()
                .map(clusterId -> ClusterEvaluationParams.builder()
                        .clusterId(clusterId)
                        .mappingVersion(params.getDeviceVersion().get(clusterId))
                        .subTaskIds(params.isStorageOnly() ? Collections.emptyList() : Collections.singletonList(CHECK))
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * 存储检查入参构造
     *
     * @param params 扩容参数
     * @return StartInspectParams
     */
    public static StartInspectParams buildStorageParam(EvaluationParams params) {
        // The storage request gets the same taskId as the hardware request, plus the fixed
        // FsExpansion scene.
        return StartInspectParams.builder()
                .taskId(params.getTaskId())
                .checkDevParams(buildStorageEvaluationParams(params))
                .scene(EXPANSION)
                .build();
    }

    /**
     * Reuses the hardware cluster list so count and order match it; only the cluster id of each
     * entry is kept.
     */
    private static List<CheckDevParams> buildStorageEvaluationParams(EvaluationParams params) {
        return buildClusterEvaluationParams(params)
                .stream()
                .map(EvaluationParamBuilder::buildStorageEvaluationParam)
                .collect(Collectors.toList());
    }

    /**
     * Empty node and item lists are passed explicitly rather than left null.
     */
    private static CheckDevParams buildStorageEvaluationParam(ClusterEvaluationParams params) {
        return CheckDevParams.builder()
                .devId(params.getClusterId())
                .clusterNodeIds(Collections.emptyList())
                .itemIds(Collections.emptyList())
                .build();
    }
}
