/*
 * 替代说明：本文件替代存储后端的扩容评估服务（SubmitMultiTask、QueryHardwareEvaluationOverview、QueryDevice、
 * QueryExpansionConfig、ConfirmExpansionInfo），后端不在本工程中；这里只在内存中记录硬件评估任务和确认，
 * 进度随查询前进，不登录、不检查任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitMultiTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ClusterEvaluationParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiTaskParam;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.ConfirmExpansionInfo;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryDevice;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryExpansionConfig;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryHardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.HardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiExpansionConfig;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 表示扩容评估服务的替身。
 * <p>硬件评估每个集群的每个子任务一项；概览中集群的 IP 为已添加集群的管理 IP，否则为集群标识。
 * 集群的评估也可以用 {@code 任务标识_集群标识} 查询。</p>
 */
@FitableSuite
public class ExpansionService {
    private final BackendStore store;
    private final Map<String, String> mappingVersions = new ConcurrentHashMap<>();
    private final Set<String> confirmations = ConcurrentHashMap.newKeySet();

    /**
     * 使用内存数据初始化 {@link ExpansionService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public ExpansionService(BackendStore store) {
        this.store = store;
    }

    /**
     * 下发多个集群的硬件评估任务。
     *
     * @param param 表示评估参数的 {@link MultiTaskParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = SubmitMultiTask.class, id = "9aa2b26a1fd94d6ab22756e985e56255")
    public Response<String> submit(MultiTaskParam param) {
        if (param.getClusterParams() == null || param.getClusterParams().isEmpty()) {
            return Responses.failed("No cluster is selected.");
        }
        for (ClusterEvaluationParams cluster : param.getClusterParams()) {
            Response<String> response = this.store.start(param.getTaskId(), cluster.getSubTaskIds(),
                    Collections.singletonList(cluster.getClusterId()));
            if (response.getResult().getCode() != 0) {
                return response;
            }
            this.mappingVersions.put(param.getTaskId() + "_" + cluster.getClusterId(),
                    String.valueOf(cluster.getMappingVersion()));
        }
        return Responses.success(param.getTaskId());
    }

    /**
     * 查询硬件评估的概览，每次查询进度前进。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiHardwareEvaluationOverview}{@code >}；任务不存在时失败，
     * 数据的状态为失败。
     */
    @Fitable(generic = QueryHardwareEvaluationOverview.class, id = "022f3394a68c48c4a3d9445bf867d7e2")
    public Response<MultiHardwareEvaluationOverview> queryOverview(String taskId) {
        Map<String, Map<String, Integer>> items = this.store.advance(taskId);
        if (items == null) {
            return Responses.failed("The hardware evaluation task does not exist: " + taskId,
                    MultiHardwareEvaluationOverview.builder()
                            .status("failed")
                            .hardwareEvaluationOverview(new ArrayList<>())
                            .build());
        }
        List<HardwareEvaluationOverview> overviews = new ArrayList<>();
        items.forEach((clusterId, steps) -> overviews.add(HardwareEvaluationOverview.builder()
                .ip(this.store.clusterIp(clusterId))
                .hostName(clusterId)
                .version(this.mappingVersions.get(taskId + "_" + clusterId))
                .progress(BackendStore.average(steps))
                .status(BackendStore.status(BackendStore.average(steps)))
                .build()));
        double progress = overviews.stream().mapToDouble(HardwareEvaluationOverview::getProgress).average().orElse(0);
        return Responses.success(MultiHardwareEvaluationOverview.builder()
                .hardwareEvaluationOverview(overviews)
                .progress(progress)
                .status(BackendStore.status(progress))
                .build());
    }

    /**
     * 查询硬件评估任务的设备。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiStroageNodeDto}{@code >}。
     */
    @Fitable(generic = QueryDevice.class, id = "4af611feba35485d8f79486afb5d4ac3")
    public Response<MultiStroageNodeDto> queryDevice(String taskId) {
        return this.store.snapshot(taskId) == null
                ? Responses.failed("The hardware evaluation task does not exist: " + taskId)
                : Responses.success(new MultiStroageNodeDto());
    }

    /**
     * 查询集群的扩容配置。
     *
     * @param id 表示 {@code 任务标识_集群标识} 的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiExpansionConfig}{@code >}。
     */
    @Fitable(generic = QueryExpansionConfig.class, id = "7f6cac4846994f6eb4fc64648195a425")
    public Response<MultiExpansionConfig> queryConfig(String id) {
        return this.store.snapshot(id) == null
                ? Responses.failed("The evaluation does not exist: " + id)
                : Responses.success(new MultiExpansionConfig());
    }

    /**
     * 确认集群的存储评估结果。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devId 表示集群标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = ConfirmExpansionInfo.class, id = "f2a318be1e374a809ec0238c94661a27")
    public Response<String> confirmStorage(String taskId, String devId) {
        this.confirmations.add(String.join("_", "storage", taskId, devId));
        return Responses.success("");
    }

    /**
     * 确认集群的硬件评估结果。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devId 表示集群标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = ConfirmExpansionInfo.class, id = "8e3f90df7aed46f394bd3d368edea2cb")
    public Response<String> confirmHardware(String taskId, String devId) {
        this.confirmations.add(String.join("_", "hardware", taskId, devId));
        return Responses.success("");
    }
}
