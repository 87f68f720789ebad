/*
 * 替代说明：本文件替代存储后端的信息采集服务（CollectLldInfo、QueryTaskOverView、QueryCollectDetail、ExportCollectResult、
 * QueryDevice），后端不在本工程中；这里只在内存中记录采集任务，进度随查询前进，导出时在结果目录写出采集结果文件，
 * 不登录、不采集任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.CollectLldInfo;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.ExportCollectResult;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryCollectDetail;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryDevice;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryTaskOverView;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevDetailDTO;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevOverViewDTO;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectLldDevParam;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 表示信息采集服务的替身。
 * <p>存储集群的 LLD 信息采集和服务器的硬件信息采集使用同一替身：每个设备一个采集项。</p>
 */
@FitableSuite
public class CollectService {
    private static final List<String> COLLECT = Collections.singletonList("lld_collect");

    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link CollectService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public CollectService(BackendStore store) {
        this.store = store;
    }

    /**
     * 下发采集任务。
     *
     * @param param 表示采集参数的 {@link CollectLldDevParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = CollectLldInfo.class, id = "fba0cab328e441569b1a60dc81651d46")
    public Response<String> collect(CollectLldDevParam param) {
        if (BackendStore.isBlank(param.getResultDir())) {
            return Responses.failed("The result directory cannot be empty.");
        }
        Response<String> response = this.store.start(param.getTaskId(), COLLECT, param.getDevIds());
        if (response.getResult().getCode() == 0) {
            this.store.setDirectory(param.getTaskId(), param.getResultDir());
        }
        return response;
    }

    /**
     * 查询采集任务的概览，每个设备一条，每次查询进度前进。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiCollectDevOverViewDTO}{@code >}；任务不存在时失败，
     * 数据为空的概览。
     */
    @Fitable(generic = QueryTaskOverView.class, id = "739eedd6649d42c695396cda789b64f3")
    public Response<MultiCollectDevOverViewDTO> queryOverView(String taskId) {
        Map<String, Map<String, Integer>> items = this.store.advance(taskId);
        if (items == null) {
            return Responses.failed("The collection task does not exist: " + taskId,
                    MultiCollectDevOverViewDTO.builder().collectDevOverViewDTO(new ArrayList<>()).build());
        }
        List<CollectDevOverViewDTO> overviews = items.values()
                .stream()
                .map(BackendStore::average)
                .map(progress -> CollectDevOverViewDTO.builder()
                        .progress(progress)
                        .status(BackendStore.status(progress))
                        .build())
                .collect(Collectors.toList());
        return Responses.success(MultiCollectDevOverViewDTO.builder().collectDevOverViewDTO(overviews).build());
    }

    /**
     * 查询设备的采集详情。设备标识也可以写作 {@code 任务标识_设备标识}。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devId 表示设备标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link CollectDevDetailDTO}{@code >}。
     */
    @Fitable(generic = QueryCollectDetail.class, id = "3965031e02954fe1ad56d4f5c16cda24")
    public Response<CollectDevDetailDTO> queryDetail(String taskId, String devId) {
        Map<String, Map<String, Integer>> items = this.store.snapshot(taskId);
        String prefix = taskId + "_";
        String actualDevId = devId != null && devId.startsWith(prefix) ? devId.substring(prefix.length()) : devId;
        if (items == null || !items.containsKey(actualDevId)) {
            return Responses.failed("The device is not in the collection task: " + devId);
        }
        return Responses.success(new CollectDevDetailDTO());
    }

    /**
     * 在采集任务的结果目录写出采集结果文件。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为结果目录。
     */
    @Fitable(generic = ExportCollectResult.class, id = "c4bc6bb6b1824d0db023737b6ce0f1b9")
    public Response<String> export(String taskId) {
        Map<String, Map<String, Integer>> items = this.store.snapshot(taskId);
        String directory = this.store.getDirectory(taskId);
        if (items == null || directory == null) {
            return Responses.failed("The collection task does not exist: " + taskId);
        }
        Response<String> written =
                BackendStore.write(directory, "lld_collect_" + taskId + ".csv", BackendStore.report("LLD", items));
        return written.getResult().getCode() == 0 ? Responses.success(directory) : written;
    }

    /**
     * 查询采集任务的设备。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiStroageNodeDto}{@code >}。
     */
    @Fitable(generic = QueryDevice.class, id = "bd138d448e2e403bb31e6fb317b5dced")
    public Response<MultiStroageNodeDto> queryDevice(String taskId) {
        if (this.store.snapshot(taskId) == null) {
            return Responses.failed("The collection task does not exist: " + taskId);
        }
        return Responses.success(new MultiStroageNodeDto());
    }
}
