/*
 * 替代说明：本文件替代存储后端的巡检服务（Inspect、QueryInspectOverview、ExportReport、QueryItemRunningDetail、
 * QueryItemResultDetail、QueryDevice），后端不在本工程中；这里只在内存中记录巡检任务，进度随查询前进，
 * 导出时在给定目录写出报告文件，不登录、不检查任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.item.entity.MultiRunningDetailDTO;
import com.huawei.yinglong.drop.entity.item.entity.ResultDetailDTO;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.ExportReport;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.Inspect;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryDevice;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryInspectOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryItemResultDetail;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryItemRunningDetail;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckDevParams;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckdDevOverviewDTO;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.StartInspectParams;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 表示巡检服务的替身。
 * <p>每个被检查的设备（集群）一个巡检项；概览中设备的 IP 为已添加集群的管理 IP，否则为设备标识。</p>
 */
@FitableSuite
public class InspectService {
    private static final List<String> INSPECT = Collections.singletonList("inspect");

    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link InspectService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public InspectService(BackendStore store) {
        this.store = store;
    }

    /**
     * 下发巡检任务。
     *
     * @param params 表示巡检参数的 {@link StartInspectParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = Inspect.class, id = "3695dcd865684973955908bb30830a55")
    public Response<String> inspect(StartInspectParams params) {
        List<String> devIds = params.getCheckDevParams() == null
                ? null
                : params.getCheckDevParams().stream().map(CheckDevParams::getDevId).collect(Collectors.toList());
        return this.store.start(params.getTaskId(), INSPECT, devIds);
    }

    /**
     * 查询巡检任务的概览，每次查询进度前进。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link TaskOverviewDTO}{@code >}；任务不存在时失败，数据的状态为失败。
     */
    @Fitable(generic = QueryInspectOverview.class, id = "a57fca31b1894bd5bd93af06a9fabed1")
    public Response<TaskOverviewDTO> queryOverview(String taskId) {
        Map<String, Map<String, Integer>> items = this.store.advance(taskId);
        if (items == null) {
            return Responses.failed("The inspection task does not exist: " + taskId,
                    TaskOverviewDTO.builder().status("failed").overviews(new ArrayList<>()).build());
        }
        List<CheckdDevOverviewDTO> overviews = new ArrayList<>();
        items.forEach((devId, steps) -> overviews.add(CheckdDevOverviewDTO.builder()
                .ip(this.store.clusterIp(devId))
                .hostName(devId)
                .progress(BackendStore.average(steps))
                .status(BackendStore.status(BackendStore.average(steps)))
                .build()));
        double progress = overviews.stream().mapToDouble(CheckdDevOverviewDTO::getProgress).average().orElse(0);
        return Responses.success(TaskOverviewDTO.builder()
                .progress(progress)
                .status(BackendStore.status(progress))
                .overviews(overviews)
                .build());
    }

    /**
     * 在目录中写出巡检报告。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param targetDir 表示目录的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为报告文件的路径。
     */
    @Fitable(generic = ExportReport.class, id = "39b6c520b13e4f9688c453d3a93d45a0")
    public Response<String> exportReport(String taskId, String targetDir) {
        Map<String, Map<String, Integer>> items = this.store.snapshot(taskId);
        if (items == null) {
            return Responses.failed("The inspection task does not exist: " + taskId);
        }
        return BackendStore.write(targetDir, "inspection_" + taskId + ".csv",
                BackendStore.report("inspection", items));
    }

    /**
     * 查询设备的巡检项执行详情。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devId 表示设备标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiRunningDetailDTO}{@code >}。
     */
    @Fitable(generic = QueryItemRunningDetail.class, id = "a8693542f5d549c99e0839f6970b96c0")
    public Response<MultiRunningDetailDTO> queryRunningDetail(String taskId, String devId) {
        // The running detail is always an empty MultiRunningDetailDTO: the stub only checks that
        // the device belongs to the task and reports no per-item progress.
        return this.isInspected(taskId, devId)
                ? Responses.success(new MultiRunningDetailDTO())
                : Responses.failed("The device is not in the inspection task: " + devId);
    }

    /**
     * 查询设备的巡检项结果详情。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devId 表示设备标识的 {@link String}。
     * @param itemId 表示巡检项标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link ResultDetailDTO}{@code >}。
     */
    @Fitable(generic = QueryItemResultDetail.class, id = "6a7f5b1027414c08b3359ec75c84a816")
    public Response<ResultDetailDTO> queryResultDetail(String taskId, String devId, String itemId) {
        // itemId is ignored, so every item of an inspected device gives the same empty
        // ResultDetailDTO.
        return this.isInspected(taskId, devId)
                ? Responses.success(new ResultDetailDTO())
                : Responses.failed("The device is not in the inspection task: " + devId);
    }

    private boolean isInspected(String taskId, String devId) {
        Map<String, Map<String, Integer>> items = this.store.snapshot(taskId);
        return items != null && items.containsKey(devId);
    }

    /**
     * 查询巡检任务的设备。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param scene 表示巡检场景的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiStroageNodeDto}{@code >}。
     */
    @Fitable(generic = QueryDevice.class, id = "3ed5db8752ad464bb4f52811d80e2083")
    public Response<MultiStroageNodeDto> queryDevice(String taskId, String scene) {
        // scene is ignored and the device list is always an empty MultiStroageNodeDto, even when
        // the task has devices.
        return this.store.snapshot(taskId) == null
                ? Responses.failed("The inspection task does not exist: " + taskId)
                : Responses.success(new MultiStroageNodeDto());
    }
}
