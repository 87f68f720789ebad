/*
 * Exposes REST endpoints under /deploy that drive a network-initialization workflow for
 * distributed storage, passing each request to an injected service's process method and returning
 * that service's Response. Endpoints that change task state (BMC IP change, submit, retry task or
 * item, ignore item, batch BMC IP config) then call notifyActiveInstanceActive with the path's
 * activeId. That call looks up the workflow activity and retries it when the BPM engine reports
 * that its process instance can start, and it only logs failures, so the caller still gets the
 * service's response. The concurrency endpoint writes to two UpdateConcurrentNumber services in
 * order and then records the value in the shared UpdateConcurrentNumberContext singleton. Report
 * export chooses between two exporters by reading the process instance's front-end configuration,
 * and batch BMC IP config builds its task parameters from the stored BPM context.
 */
package com.huawei.yinglong.distributed.deploy.controller;

import com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity.BiosPassword;
import com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity.VerifyBiosPassword;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.BpmEngineService;
import com.huawei.yinglong.bpm.dto.ProcessActivity;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessInstanceDto;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.context.UpdateConcurrentNumberContext;
import com.huawei.yinglong.distributed.deploy.entity.request.NetworkInitParam;
import com.huawei.yinglong.distributed.deploy.entity.request.ParseLldTemplateParams;
import com.huawei.yinglong.distributed.expansion.entity.request.ExportReportParam;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportLldTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.UpdateConcurrentNumber;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.UpdateSelectNodes;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.AddOrModifySshNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.AddOrModifySshSubNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeleteNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeleteSubNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.GetSshProxyList;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ModifyBmcIpParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.MultiDeployNodes;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryDeployNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SshProxyNodeFit;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.StartSsdpSearch;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ExportReport;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ModifyBmcIp;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ParseLldTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.RetryItem;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.RetryTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.ModifyItemTaskStatus;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.QueryDeployNodeDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ItemParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ModifyItemTaskStatusParams;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.RemoveServerByClusterId;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分布式网络初始化controller
 */
@RestController
@RequestMapping(value = "/deploy")
public class DistributedNetWorkInitController {
    private static final Logger log = LoggerFactory.getLogger(DistributedNetWorkInitController.class);

    /**
     * Used only by batchConfigBmcIp, which must update the selected nodes before it submits the
     * sub-task; the same alias also appears on the SSDP-search and scene-export fields, which have
     * different types.
     */
    @Fit(alias = "部署助手的实现")
    private UpdateSelectNodes updateSelectNodes;

    /**
     * parseLldTemplate calls this with the cluster part of the task id before parsing; its boolean
     * result is only logged.
     */
    @Fit(alias = "巡检的实现")
    private RemoveServerByClusterId removeServerByClusterId;

    @Fit(alias = "retryItem的实现")
    private RetryItem retryItem;

    @Fit(alias = "retryTask的实现")
    private RetryTask retryTask;

    @Fit
    private SubmitTask submitTask;

    @Fit(alias = "exportReport的实现")
    private ExportReport exportReport;

    @Fit(alias = "queryDeployNode的实现")
    private QueryDeployNode queryDeployNode;

    @Fit(alias = "queryTaskStatistics的实现")
    private QueryTaskStatistics queryTaskStatistics;

    /**
     * Holds the ModifyItemTaskStatus service behind the ignoreItem endpoint, which completes or
     * ignores an item according to the request body.
     */
    @Fit(alias = "modifyItemTaskStatus的实现")
    private ModifyItemTaskStatus ignoreItem;

    @Fit(alias = "queryDeployNodeDetail的实现")
    private QueryDeployNodeDetail queryDeployNodeDetail;

    @Fit(alias = "modifyBmcIp的实现")
    private ModifyBmcIp modifyBmcIp;

    @Fit(alias = "parseLld的实现")
    private ParseLldTemplate parseLldTemplate;

    @Fit(alias = "exportLldTemplate的实现")
    private ExportLldTemplate exportLldTemplate;

    @Fit(alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryTaskDetail;

    /**
     * Resolves activity instances and process instances for notifyActiveInstanceActive and
     * isBmcIpConfig; the exceptions it throws are caught only in notifyActiveInstanceActive.
     */
    @Autowired
    private BpmEngineService bpmEngineService;

    @Fit(alias = "部署助手的实现")
    private StartSsdpSearch startSsdpSearch;

    @Fit(alias = "部署助手的实现")
    private ExportWithScene exportWithScene;

    /**
     * One service backs both the POST and the PUT on /ssh/node, so adding and modifying a proxy
     * node take the same path.
     */
    @Fit(alias = "addOrModifySSHNode的实现")
    private AddOrModifySshNode addOrModifySSHNode;

    /**
     * Like the proxy-node service, this one backs both the POST and the PUT on /ssh/subNode.
     */
    @Fit(alias = "addOrModifySshSubNode的实现")
    private AddOrModifySshSubNode addOrModifySshSubNode;

    @Fit(alias = "deleteNode的实现")
    private DeleteNode deleteNode;

    @Fit(alias = "deleteSubNode的实现")
    private DeleteSubNode deleteSubNode;

    @Fit(alias = "getSshProxyList的实现")
    private GetSshProxyList getSshProxyList;

    @Fit(alias = "updateConcurrentNumber的实现")
    private UpdateConcurrentNumber updateConcurrentNumber;

    @Fit(alias = "verifyBiosPassword的实现")
    private VerifyBiosPassword verifyBiosPassword;

    /**
     * Supplies the NetworkInitParam context that buildParam reads the device ids from.
     */
    @Autowired
    private BpmContextService bpmContextService;

    /**
     * A second UpdateConcurrentNumber under a different alias; updateConcurrentNumber calls it
     * before the main service.
     */
    @Fit(alias = "updateConcurrentNumber的数据采集实现")
    private UpdateConcurrentNumber updateCollectInfoConcurrentNumber;

    /**
     * 更新并发数
     *
     * @param concurrentNumberMap 传入的并发数Map
     * @return Rest返回结果
     */
    @PostMapping("concurrentNumber")
    public Response<String> updateConcurrentNumber(@RequestBody Map<String, Integer> concurrentNumberMap) {
        // The two updates run in a fixed order: if the collection service fails, the main service
        // and the shared context are left untouched; if the main service fails afterwards, the
        // collection change has already been applied and the context is still not updated.
        try {
            Response<String> updateCollectInfoConcurrentNumberProcess =
                updateCollectInfoConcurrentNumber.process(concurrentNumberMap);
            if (ResponseUtil.isFailed(updateCollectInfoConcurrentNumberProcess)) {
                return updateCollectInfoConcurrentNumberProcess;
            }
            Response<String> updateConcurrentNumberProcess = updateConcurrentNumber.process(concurrentNumberMap);
            if (ResponseUtil.isFailed(updateConcurrentNumberProcess)) {
                return updateConcurrentNumberProcess;
            }
            // Runs only after both services succeed, and stores the "concurrentNumber" entry or 20
            // when the key is absent: {"concurrentNumber": 8} stores 8, while an empty map stores
            // 20.
            UpdateConcurrentNumberContext.getInstance()
                .setUpdateConcurrentNumber(concurrentNumberMap.getOrDefault("concurrentNumber", 20));
            return updateConcurrentNumberProcess;
        } catch (FitableNotFoundException e) {
            log.error("The distributed subtool version does not match. Check whether the distributed plug-in version is"
                + " 24.0.0.RC5 or later.");
            Response<String> response = new Response<>();
            response.getResult().setCode(1);
            response.getResult().setDescription(ResourceUtils.getString("sub.tool.version.not.match"));
            return response;
        }
    }

    /*
     * 校验bios密码
     */
    @PostMapping("verifyBiosPwd")
    public Response<String> verifyBiosPassword(@RequestBody BiosPassword biosPassword) {
        // Pass-through with no logging, so the password body never reaches the log here.
        return verifyBiosPassword.process(biosPassword);
    }

    /**
     * 导出lld模板
     *
     * @param targetDir 导出lld模板地址
     * @return lld模板文件全路径
     */
    @GetMapping("lldTemplate")
    public Response<String> exportLldTemplate(String targetDir) {
        log.info("[network init] start to export lld template, targetDir : {}.", targetDir);
        // targetDir is bound from the query parameter of the same name, so it is null when the
        // request omits it.
        Response<String> response = exportLldTemplate.process(targetDir);
        log.info("[network init] start to export lld template, result : {}.", response);
        return response;
    }

    /**
     * 解析lld模板
     *
     * @param params 解析lld模板参数
     * @return lld文件详情
     */
    @PostMapping("lldTemplate")
    public Response<ParseDetail> parseLldTemplate(@RequestBody ParseLldTemplateParams params) {
        log.info("[network init] start to parse lld template, params : {}.", params);
        String taskId = params.getTaskId();
        // Removes cached servers for the cluster id, which is the text before the first
        // underscore: "c1_7" gives "c1", and an id without an underscore is used whole. Parsing
        // proceeds whatever the removal returns.
        boolean result = removeServerByClusterId.process(taskId.contains("_") ? taskId.split("_")[0] : taskId);
        log.info("[network init] try to remove server, task id : {}, result : {}.", taskId, result);
        // The parser receives the full task id, not the cluster prefix used for removal.
        Response<ParseDetail> response = parseLldTemplate.process(params.getTaskId(), params.getLldFilePath(),
            params.getScene());
        log.info("[network init] end to parse lld template, result : {}.", response);
        return response;
    }

    /**
     * 查询部署功能，各节点状态及执行结果
     *
     * @param taskId 子工单id
     * @return 部署功能节点，各节点状态及执行结果
     */
    @GetMapping("nodes")
    public Response<MultiDeployNodes> queryDeployNode(String taskId) {
        // taskId comes from the query parameter; the response is returned without logging.
        return queryDeployNode.process(taskId);
    }

    /*
     * 修改bmc ip 接口
     */
    @PostMapping("bmcIp/{activeId}")
    public Response<String> modifyBmcIp(@PathVariable("activeId") String activeId,
                                        @RequestBody ModifyBmcIpParam params) {
        log.info("[network init] start to modify bmc ip, activeId : {}, params : {}.", activeId, params);
        // The BMC IP change runs first, and the workflow activity is nudged afterwards even when
        // this response reports failure.
        Response<String> response = modifyBmcIp.process(params);
        notifyActiveInstanceActive(activeId);
        log.info("[network init] start to modify bmc ip, result : {}.", response);
        return response;
    }

    /**
     * 查询任务详情
     *
     * @param param 狄龙工单任务Id
     * @return 部署功能明细信息
     */
    @PostMapping("node/detail")
    public Response<DeployTaskDetailVo> queryDeployDetail(@RequestBody QueryDetailParam param) {
        // The detail query takes the whole request body and returns the service's response
        // unchanged.
        return queryDeployNodeDetail.process(param);
    }

    /**
     * 提交子任务
     *
     * @param params      子任务工单参数
     * @param activeId 任务活动id，对应工作流中的活动
     * @return rest响应
     */
    @PostMapping("node/subTask/{activeId}")
    public Response<String> submitTask(@PathVariable("activeId") String activeId, @RequestBody TaskParams params) {
        log.info("[network init] start to submit task, activeId : {}, params : {}.", activeId, params);
        // Submission runs before the activity is nudged; the nudge cannot alter or replace this
        // response.
        Response<String> response = submitTask.process(params);
        notifyActiveInstanceActive(activeId);
        log.info("[network init] end to submit task, result : {}.", response);
        return response;
    }

    /**
     * 重试工单
     *
     * @param params      子任务工单参数
     * @param activeId 重试工单任务的活动id，对应工作流中的活动
     * @return REST 返回结果
     */
    @PostMapping("node/subtask/retry/{activeId}")
    public Response<String> retry(@PathVariable("activeId") String activeId, @RequestBody TaskParams params) {
        log.info("[network init] start to retry task, activeId : {}, params : {}.", activeId, params);
        // Retries the whole sub-task; the activity is then nudged in the same way as after a
        // submission.
        Response<String> response = retryTask.process(params);
        notifyActiveInstanceActive(activeId);
        log.info("[network init] end to retry task, result : {}.", response);
        return response;
    }

    /**
     * 重试item
     *
     * @param params      部署功能明细信息
     * @param activeId 任务非ready状态活动id
     * @return REST响应
     */
    @PostMapping("node/item/retry/{activeId}")
    public Response<String> retryItem(@PathVariable("activeId") String activeId, @RequestBody ItemParams params) {
        log.info("[network init] start to retry item, activeId : {}, params : {}.", activeId, params);
        // Retries a single item rather than the whole task, then nudges the activity like the
        // other state-changing endpoints.
        Response<String> response = retryItem.process(params);
        notifyActiveInstanceActive(activeId);
        log.info("[network init] end to retry task, result : {}.", response);
        return response;
    }

    /*
     * 若流程实例可启动，则重新触发该活动；失败只记录日志
     */
    private void notifyActiveInstanceActive(@PathVariable("activeId") String activeId) {
        try {
            // activeId is treated as an activity instance id; the activity is retried only when
            // its process instance is allowed to start, otherwise nothing happens.
            ProcessActivity activity = bpmEngineService.querySingleActivityByInstanceId(activeId);
            if (bpmEngineService.canStartProcessInstance(activity.getProcessInstanceId())) {
                bpmEngineService.retryProcessActivity(activity);
            }
        } catch (Exception e) {
            // Catching every exception keeps a failed lookup or retry from overriding the response
            // the endpoint has already obtained.
            log.error("notify active {} active failed.", activeId, e);
        }
    }

    /**
     * 完成或者忽略节点
     *
     * @param activeId 任务段id
     * @param param       完成或忽略任务的参数
     * @return REST返回结果
     */
    @PostMapping("node/item/status/{activeId}")
    public Response<String> ignoreItem(@PathVariable("activeId") String activeId,
                                       @RequestBody ModifyItemTaskStatusParams param) {
        log.info("[network init] start to ignore item, activeId : {}, params : {}.", activeId, param);
        // The request body is passed unchanged; whether the item is completed or ignored is
        // decided by the service from that body.
        Response<String> response = ignoreItem.process(param);
        notifyActiveInstanceActive(activeId);
        log.info("[network init] end to ignore item, result : {}.", response);
        return response;
    }

    /**
     * 导出报告
     *
     * @param exportReportParam 导出报告所需参数
     * @return 导出的报告名
     */
    @PostMapping("report")
    public Response<String> exportReport(@RequestBody ExportReportParam exportReportParam) {
        log.info("[network init] start to export report, params : {}.", exportReportParam);
        Response<String> response;
        // A BMC-IP-config process exports through the scene exporter with scene "bmc_ip_config";
        // every other process uses the general report exporter. Exceptions from the
        // process-instance lookup are not caught here.
        if (isBmcIpConfig(exportReportParam)) {
            response = exportWithScene.process(exportReportParam.getTaskId(), exportReportParam.getTargetDir(),
                "bmc_ip_config");
        } else {
            response = exportReport.process(exportReportParam.getTaskId(), exportReportParam.getTargetDir());
        }
        log.info("[network init] end to export report, result : {}.", response);
        return response;
    }

    /*
     * 根据流程配置中前端数据的id判断是否为bmc ip配置场景
     */
    private boolean isBmcIpConfig(ExportReportParam exportReportParam) {
        // The report's task id is used directly as the process instance id.
        ProcessInstanceDto processInstanceDto = bpmEngineService.queryProcessInstance(exportReportParam.getTaskId());
        Object processConfig = processInstanceDto.getProcessConfig();
        // A missing configuration, or one that is not a ProcessConfig, means the general report
        // path.
        if (Objects.isNull(processConfig) || !(processConfig instanceof ProcessConfig)) {
            return false;
        }
        // The front-end data is read from the "dataForFront" entry of the business map and must
        // itself be a Map to qualify.
        Object frontData = ((ProcessConfig) processConfig).getBusiness().get("dataForFront");
        if (Objects.isNull(frontData) || !(frontData instanceof Map)) {
            return false;
        }
        // True only when the front-end id is exactly "ibmc-config"; a missing id falls back to ""
        // and yields false, and a non-string id is compared through its toString.
        return "ibmc-config".equals(((Map) frontData).getOrDefault("id", "").toString());
    }

    /**
     * 开始设备发现任务
     *
     * @param taskParams 传入的json对象
     * @return rest结果
     */
    @PostMapping("/ssdp-search/start")
    public Response<String> startSsdpSearch(@RequestBody TaskParams taskParams) {
        log.info("[network init] start to ssdp search, params : {}.", taskParams);
        // Starts device discovery with the body as given and returns the service's response; no
        // activity is nudged.
        Response<String> response = startSsdpSearch.process(taskParams);
        log.info("[network init] end to ssdp search, result : {}.", response);
        return response;
    }

    /*
     * 批量配置bmc ip：更新选中节点后提交子任务
     */
    @PostMapping("/bmc/ip/config/{activeId}/{taskId}")
    public Response<String> batchConfigBmcIp(@PathVariable("activeId") String activeId,
                                             @PathVariable("taskId") String taskId) {
        log.info("[network init] start to batch config bmc ip, activeId : {}, task id : {}.", activeId, taskId);
        // Parameters come from the stored BPM context rather than the request body, so the context
        // must already exist for the task's prefix.
        TaskParams taskParams = buildParam(taskId);
        log.info("[network init] try to update select nodes, params : {}.", taskParams);
        // The selected nodes must be updated before the sub-task is submitted. If the update
        // fails, its response is returned and nothing is submitted.
        Response<String> updateResponse = updateSelectNodes.process(taskParams);
        if (ResponseUtil.isFailed(updateResponse)) {
            log.error("[network init] update select nodes failed, result : {}.", updateResponse);
            return updateResponse;
        }
        // Submits the same TaskParams object used for the node update, so both steps see identical
        // device ids and sub-task list.
        Response<String> response = submitTask.process(taskParams);
        // Runs whether or not the submission succeeded, mirroring submitTask.
        notifyActiveInstanceActive(activeId);
        log.info("[network init] start to batch config bmc ip, result : {}.", response);
        return response;
    }

    private TaskParams buildParam(String taskId) {
        // The context key is the text before the first underscore: "t1_bmc" reads the context of
        // "t1", and an id without an underscore is used whole.
        NetworkInitParam context = bpmContextService.getContext(taskId.split("_")[0], NetworkInitParam.class);
        TaskParams taskParams = new TaskParams();
        // Device ids come from the context, while the task id keeps its full form including any
        // suffix.
        taskParams.setDevIds(context.getDevIds());
        taskParams.setTaskId(taskId);
        // A single fixed sub-task entry and a fixed deploy version are set, so this endpoint
        // always submits the same sub-task regardless of the context.
        taskParams.setSubTaskIds(Collections.singletonList("bmc_ip_config_by_input"));
        taskParams.setDeployVersion("nfv.dedicated");
        return taskParams;
    }

    /**
     * 新增ssh代理节点信息
     *
     * @param nodeId 网段
     * @param name   设备名
     * @return rest返回值
     */
    @PostMapping(value = "/ssh/node")
    public Response<Void> addOrModifySSHNode(@RequestParam(value = "nodeId") String nodeId,
                                             @RequestParam(value = "name") String name) {
        log.info("[network init] start to add or modify ssh node, id : {}, name : {}.", nodeId, name);
        // nodeId and name are required query parameters; a missing one is rejected before this
        // method runs.
        Response<Void> response = addOrModifySSHNode.process(nodeId, name);
        log.info("[network init] end to add or modify ssh node, result : {}.", response);
        return response;
    }

    /**
     * 修改ssh代理节点信息
     *
     * @param nodeId 网段
     * @param name   设备名
     * @return rest返回值
     */
    @PutMapping(value = "/ssh/node")
    public Response<Void> modifySSHNode(@RequestParam(value = "nodeId") String nodeId,
                                             @RequestParam(value = "name") String name) {
        log.info("[network init] start to modify ssh node, id : {}, name : {}.", nodeId, name);
        // Calls the same service as addOrModifySSHNode, so only the HTTP method and the log text
        // differ between the two endpoints.
        Response<Void> response = addOrModifySSHNode.process(nodeId, name);
        log.info("[network init] end to modify ssh node, result : {}.", response);
        return response;
    }

    /**
     * 删除ssh代理节点信息
     *
     * @param nodeId 节点信息
     * @return rest返回值
     */
    @DeleteMapping(value = "/ssh/node")
    public Response<Void> deleteNode(@RequestParam(value = "nodeId") String nodeId) {
        log.info("[network init] start to delete ssh node, id : {}.", nodeId);
        // Deletes by node id alone; whether sub-nodes go with it is decided by the service.
        Response<Void> response = deleteNode.process(nodeId);
        log.info("[network init] end to delete ssh node, result : {}.", response);
        return response;
    }

    /**
     * 新增ssh子节点信息
     *
     * @param sshProxyNode 子节点信息
     * @return rest返回值
     */
    @PostMapping(value = "/ssh/subNode")
    public Response<Void> addSshSubNode(@RequestBody SshProxyNodeFit sshProxyNode) {
        log.info("[network init] start to add ssh sub node, params : {}.", sshProxyNode);
        // The body goes to the shared add-or-modify sub-node service, which also serves the PUT
        // endpoint.
        Response<Void> response = addOrModifySshSubNode.process(sshProxyNode);
        log.info("[network init] end to add ssh sub node, result : {}.", response);
        return response;
    }

    /**
     * 修改ssh子节点信息
     *
     * @param sshProxyNode 子节点信息
     * @return rest返回值
     */
    @PutMapping(value = "/ssh/subNode")
    public Response<Void> modifySshSubNode(@RequestBody SshProxyNodeFit sshProxyNode) {
        log.info("[network init] start to modify ssh sub node, params : {}.", sshProxyNode);
        // Same service call as addSshSubNode; only the HTTP method and the log text differ.
        Response<Void> response = addOrModifySshSubNode.process(sshProxyNode);
        log.info("[network init] end to modify ssh sub node, result : {}.", response);
        return response;
    }

    /**
     * 删除ssh子节点信息
     *
     * @param nodeId    节点信息
     * @param subNodeId 子节点信息
     * @return rest返回值
     */
    @DeleteMapping(value = "/ssh/subNode")
    public Response<Void> deleteSubNode(@RequestParam(value = "nodeId") String nodeId,
                                        @RequestParam(value = "subNodeId") String subNodeId) {
        log.info("[network init] start to delete ssh sub node, id : {}, sub id : {}.", nodeId, subNodeId);
        // Both ids are required query parameters, so a sub-node is always addressed within its
        // parent node.
        Response<Void> response = deleteSubNode.process(nodeId, subNodeId);
        log.info("[network init] end to delete ssh sub node, result : {}.", response);
        return response;
    }

    /**
     * 获取ssh代理节点信息
     *
     * @return rest返回值
     */
    @GetMapping(value = "/ssh/node")
    public Response<List<SshProxyNodeFit>> getSSHProxyList() {
        // Returns the proxy node list from the service directly, without logging.
        return getSshProxyList.process();
    }
}
