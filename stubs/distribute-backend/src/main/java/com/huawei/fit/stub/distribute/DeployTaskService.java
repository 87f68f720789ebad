/*
 * 替代说明：本文件替代存储后端部署助手的任务服务（SubmitTask、QueryTaskStatistics、QueryTaskDetail、RetryTask、RetryItem、
 * ModifyItemTaskStatus、QueryDeployNode、QueryDeployNodeDetail、UpdateSelectNodes、StartSsdpSearch、ModifyBmcIp、
 * UpdateConcurrentNumber），后端不在本工程中；这里只在内存中记录任务和节点，进度随查询前进，不配置、不重启任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.UpdateConcurrentNumber;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.UpdateSelectNodes;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ModifyBmcIpParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.MultiDeployNodes;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryDeployNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.StartSsdpSearch;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.DeployNodeVo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ModifyBmcIp;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.RetryItem;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.RetryTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.ModifyItemTaskStatus;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.QueryDeployNodeDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ItemParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ModifyItemTaskStatusParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 表示部署助手任务服务的替身。
 * <p>任务标识为工具给出的标识（例如 {@code 流程实例标识_default}），每个设备的每个子任务是一项。
 * 选择的节点按任务保存；项、节点状态和 BMC IP 修改的参数在接口中没有字段，这些调用只应答成功。</p>
 */
@FitableSuite
public class DeployTaskService {
    private static final String COMMA = ",";

    private final BackendStore store;
    private final Map<String, List<String>> nodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> concurrentNumbers = new ConcurrentHashMap<>();

    /**
     * 使用内存数据初始化 {@link DeployTaskService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public DeployTaskService(BackendStore store) {
        this.store = store;
    }

    /**
     * 提交任务：每个设备的每个子任务从头开始。
     *
     * @param params 表示任务参数的 {@link TaskParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = SubmitTask.class, id = "0cf405d0542d4c49a2bf86f854c906f5")
    public Response<String> submit(TaskParams params) {
        return this.store.start(params.getTaskId(), params.getSubTaskIds(), params.getDevIds());
    }

    /**
     * 统计任务中指定子任务的设备执行情况，每次统计时进度前进。任务还没有提交时各数量为 0。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param subTaskIds 表示以逗号分隔的子任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link TaskStatistics}{@code >}。
     */
    @Fitable(generic = QueryTaskStatistics.class, id = "98003045efd048ed84263651ef5de2e7")
    public Response<TaskStatistics> queryStatistics(String taskId, String subTaskIds) {
        List<String> steps = subTaskIds == null ? null : Arrays.asList(subTaskIds.split(COMMA));
        return Responses.success(BackendStore.statistics(this.store.advance(taskId), steps));
    }

    /**
     * 查询任务中指定子任务的详情。任务还没有提交时进度为 0，没有详情。
     *
     * @param param 表示查询参数的 {@link QueryTaskDetailParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiDeployTaskDetail}{@code >}。
     */
    @Fitable(generic = QueryTaskDetail.class, id = "5a61de6b8a054e04adfbe6a21a68513d")
    public Response<MultiDeployTaskDetail> queryDetail(QueryTaskDetailParam param) {
        return Responses.success(BackendStore.detail(this.store.snapshot(param.getTaskId()), param.getSubTaskIds()));
    }

    /**
     * 重试任务：指定设备的指定子任务从头开始，未指定时为全部。
     *
     * @param params 表示任务参数的 {@link TaskParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = RetryTask.class, id = "866acef15b2f4abf8dea4c2a3bd8482e")
    public Response<String> retry(TaskParams params) {
        if (!this.store.restart(params.getTaskId(), params.getSubTaskIds(), params.getDevIds())) {
            return Responses.failed("The task does not exist: " + params.getTaskId());
        }
        return Responses.success(params.getTaskId());
    }

    /**
     * 重试子任务项。参数在接口中没有字段，因此只应答成功。
     *
     * @param params 表示子任务项参数的 {@link ItemParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = RetryItem.class, id = "8cc41a096f6e46ca908a7c1658bc1bca")
    public Response<String> retryItem(ItemParams params) {
        return Responses.success("");
    }

    /**
     * 完成或忽略子任务项。参数在接口中没有字段，因此只应答成功。
     *
     * @param param 表示状态参数的 {@link ModifyItemTaskStatusParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = ModifyItemTaskStatus.class, id = "1a0e8dc6b59b48e299d773f494bf3325")
    public Response<String> modifyItemStatus(ModifyItemTaskStatusParams param) {
        return Responses.success("");
    }

    /**
     * 查询任务的节点：选择或发现的节点，没有时为已提交子任务的设备，每个一条。
     *
     * @param deployId 表示任务标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiDeployNodes}{@code >}。
     */
    @Fitable(generic = QueryDeployNode.class, id = "6365efba35c2407d828ef4ef6650e021")
    public Response<MultiDeployNodes> queryNodes(String deployId) {
        List<String> devIds = this.nodes.get(deployId);
        if (devIds == null) {
            Map<String, Map<String, Integer>> items = this.store.snapshot(deployId);
            devIds = items == null ? Collections.emptyList() : new ArrayList<>(items.keySet());
        }
        List<DeployNodeVo> deployNodes = devIds.stream().map(devId -> new DeployNodeVo()).collect(Collectors.toList());
        return Responses.success(MultiDeployNodes.builder().deployNodeVo(deployNodes).build());
    }

    /**
     * 查询节点的任务详情。参数在接口中没有字段，因此应答没有子任务项的详情。
     *
     * @param param 表示查询参数的 {@link QueryDetailParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link DeployTaskDetailVo}{@code >}。
     */
    @Fitable(generic = QueryDeployNodeDetail.class, id = "cd36f2aa9c164bdfaced9ea00a68f9db")
    public Response<DeployTaskDetailVo> queryNodeDetail(QueryDetailParam param) {
        return Responses.success(DeployTaskDetailVo.builder().stepTaskDetails(new ArrayList<>()).build());
    }

    /**
     * 保存任务选择的节点。
     *
     * @param params 表示任务参数的 {@link TaskParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = UpdateSelectNodes.class, id = "b22636e7af4140cc8628ad4a92f863e0")
    public Response<String> updateSelectNodes(TaskParams params) {
        return this.saveNodes(params);
    }

    /**
     * 发现设备。替身不发送 SSDP 报文，只把参数中的设备作为任务发现的节点。
     *
     * @param params 表示任务参数的 {@link TaskParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = StartSsdpSearch.class, id = "e2e0764db83941a69f1361ffec94c7b1")
    public Response<String> startSsdpSearch(TaskParams params) {
        return this.saveNodes(params);
    }

    private Response<String> saveNodes(TaskParams params) {
        if (BackendStore.isBlank(params.getTaskId())) {
            return Responses.failed("The task id cannot be empty.");
        }
        List<String> devIds = params.getDevIds() == null ? new ArrayList<>() : new ArrayList<>(params.getDevIds());
        this.nodes.put(params.getTaskId(), devIds);
        return Responses.success(params.getTaskId());
    }

    /**
     * 修改 BMC IP。参数在接口中没有字段，因此只应答成功。
     *
     * @param param 表示修改参数的 {@link ModifyBmcIpParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = ModifyBmcIp.class, id = "9f88e1bb89c448b09fa5907290ab7d0e")
    public Response<String> modifyBmcIp(ModifyBmcIpParam param) {
        return Responses.success("");
    }

    /**
     * 保存并发数，每个值须大于 0。工具的信息采集和部署两个别名都由本服务实现。
     *
     * @param concurrentNumberMap 表示名称到并发数的 {@link Map}{@code <}{@link String}{@code , }{@link Integer}{@code >}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = UpdateConcurrentNumber.class, id = "2d090554219a4db5bf2a6022b12c3f63")
    public Response<String> updateConcurrentNumber(Map<String, Integer> concurrentNumberMap) {
        if (concurrentNumberMap.values().stream().anyMatch(number -> number == null || number < 1)) {
            return Responses.failed("The concurrent number must be greater than 0.");
        }
        this.concurrentNumbers.putAll(concurrentNumberMap);
        return Responses.success("");
    }
}
