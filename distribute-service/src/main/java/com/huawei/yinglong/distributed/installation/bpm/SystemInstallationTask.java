/*
 * Runs OS installation as two Camunda external-task handlers, each registered as a bean. The start
 * handler reads the stored parameters, derives a task id from the process instance id, submits the
 * install request and reports whether it was accepted. The polling handler derives the same task
 * id and queries statistics and per-device details. It stores them as the activity result, exports
 * a report once every device has finished, and then completes or fails the external task. Both
 * handlers send the same fixed subtask list, and a FitException in either one marks the invocation
 * failed.
 */
package com.huawei.yinglong.distributed.installation.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.exception.FitException;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.installation.entity.SystemInstallationActiveResult;
import com.huawei.yinglong.distributed.installation.entity.SystemInstallationParam;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;
import com.huawei.yinglong.river.system.installationn.storage.distribution.SystemInstall;
import com.huawei.yinglong.river.system.storage.distribution.entity.SystemInstallationParams;

import java.util.Collections;
import java.util.List;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * 批量部署流程消息handler入口
 */
@Fitable
public class SystemInstallationTask {
    private static final Logger log = LoggerFactory.getLogger(SystemInstallationTask.class);

    /**
     * Fixed subtask list sent with the install request and with every progress query; the
     * statistics query receives it joined with commas, which with one entry is just that id.
     */
    private static final List<String> SUBTASK_IDS = Collections.singletonList("system_installation");

    private String workerId;

    @Fit (alias = "systemInstall的实现")
    private SystemInstall systemInstall;

    @Fit (alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryTaskDetail;

    @Fit (alias = "queryTaskStatistics的实现")
    private QueryTaskStatistics queryTaskStatistics;

    @Fit (alias = "部署助手的实现")
    private ExportWithScene exportWithScene;

    /**
     * Used only to read the process variable "context", whose report directory decides where the
     * finished report is exported.
     */
    private final RuntimeService runtimeService;

    /**
     * Holds the per-execution parameters and activity results, and reports each external task's
     * outcome back to the engine.
     */
    private final BpmContextService bpmContextService;

    /**
     * 初始化bpm运行上下文
     *
     * @param properties camunda-client配置
     * @param runtimeService 流程信息管理
     * @param bpmContextService bpm运行上下文服务
     */
    public SystemInstallationTask(ClientProperties properties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 启动os安装 handler
     *
     * @return 处理逻辑
     */
    @ExternalTaskSubscription (value = "startOsInstallation", lockDuration = 1000)
    @Bean
    public ExternalTaskHandler startOsInstallation() {
        log.info("Start System Installation");
        // Only FitException becomes a failure notification here; any other runtime exception
        // propagates out of the handler.
        return (externalTask, externalTaskService) -> {
            try {
                String executionId = externalTask.getExecutionId();
                SystemInstallationParam params = this.getSystemInstallationParam(executionId, externalTask);
                Response<String> installResponse = systemInstall.process(buildOsInstallParam(params));
                // Starts empty; updateOsInstallStatus sets only its status, from the install
                // response.
                SystemInstallationActiveResult activeResult = new SystemInstallationActiveResult();
                this.updateOsInstallStatus(externalTask, externalTaskService, executionId, installResponse,
                    activeResult);
            } catch (FitException e) {
                log.error("Failed to start the system installation.", e);
                this.bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * The stored taskId is replaced by the process instance id joined with "_default", e.g.
     * instance "abc" gives "abc_default". Both handlers call this, so they refer to the same
     * install job, and generateReportWhenFinish splits on "_" to recover "abc".
     */
    private SystemInstallationParam getSystemInstallationParam(String executionId, ExternalTask externalTask) {
        SystemInstallationParam params = this.bpmContextService.getContext(executionId, SystemInstallationParam.class);
        params.setTaskId(String.join("_", externalTask.getProcessInstanceId(), "default"));
        return params;
    }

    private void updateOsInstallStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
        String executionId, Response<String> response, SystemInstallationActiveResult activeResult) {
        // A rejected request is recorded as FAILED before the failure is reported, so the stored
        // result matches the task outcome.
        if (!ResponseUtil.isSuccess(response)) {
            activeResult.setStatus(ResultStatus.FAILED);
            this.bpmContextService.updateActivityResult(executionId, activeResult);
            this.bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            return;
        }

        // Success here only means the install was accepted. Real progress comes from
        // queryOsInstallationProgress.
        activeResult.setStatus(ResultStatus.SUCCESS);
        this.bpmContextService.updateActivityResult(executionId, activeResult);
        this.bpmContextService.setProgress(executionId, 100);
        this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
    }

    /**
     * Copies the context fields into the install request; subTaskIds always comes from
     * SUBTASK_IDS, never from the context's own subTaskIds field.
     */
    private SystemInstallationParams buildOsInstallParam(SystemInstallationParam params) {
        return SystemInstallationParams.builder()
                .isoX86Path(params.getIsoX86Path())
                .isoArmPath(params.getIsoArmPath())
                .taskId(params.getTaskId())
                .cpuArchitecture(params.getCpuArchitecture())
                .timezone(params.getTimezone())
                .devIds(params.getDevIds())
                .subTaskIds(SUBTASK_IDS)
                .workPath(params.getWorkPath())
                .build();
    }

    /**
     * os安装进度查询 handler
     *
     * @return 处理逻辑
     */
    @ExternalTaskSubscription (value = "queryOsInstallationProgress", lockDuration = 1000)
    @Bean
    public ExternalTaskHandler queryOsInstallationProgress() {
        log.info("Querying the installation progress");
        // Each poll rebuilds and overwrites the activity result. While devices are still running,
        // no completion or failure is sent, so after the 1000 ms lock expires the engine can hand
        // the task out again for another poll.
        return (externalTask, externalTaskService) -> {
            try {
                String executionId = externalTask.getExecutionId();
                SystemInstallationParam param = this.getSystemInstallationParam(executionId, externalTask);
                TaskStatistics statistics =
                        this.queryTaskStatistics.process(param.getTaskId(), String.join(",", SUBTASK_IDS)).getData();
                MultiDeployTaskDetail details =
                        this.queryTaskDetail.process(this.buildQueryParams(param, SUBTASK_IDS)).getData();
                // Step-level details are dropped before storing, so the result keeps only
                // per-device overviews.
                resetDetails(details);
                SystemInstallationActiveResult result =
                        this.buildSystemInstallationInitResult(statistics, param, details);
                this.bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
                // The report is exported before the task is completed or failed; a FitException
                // thrown by the export lands in the catch and fails the task.
                this.generateReportWhenFinish(executionId, param.getTaskId(), result);
                this.updateActiveStatus(externalTask, externalTaskService, result);
            } catch (FitException e) {
                log.error("Failed to query the system installation progress. An unknown exception occurred.", e);
                this.bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * Exports only for a finished status, using the part of the task id before the first
     * underscore, the report directory from the "context" variable and the scene
     * "os_installation". The export response is only logged and does not change the task outcome.
     */
    private void generateReportWhenFinish(String executionId, String taskId, SystemInstallationActiveResult result) {
        if (!result.getStatus().isFinished()) {
            return;
        }
        ProcessConfig processConfig = (ProcessConfig) runtimeService.getVariable(executionId, "context");
        Response<String> exportRes = exportWithScene.process(taskId.split("_")[0], processConfig.getReportDir(), "os_installation");
        log.info("export version check report result: {}", exportRes);
    }

    private QueryTaskDetailParam buildQueryParams(SystemInstallationParam param, List<String> subTaskIds) {
        return QueryTaskDetailParam.builder()
                .taskId(param.getTaskId())
                .subTaskIds(subTaskIds)
                .build();
    }

    private SystemInstallationActiveResult buildSystemInstallationInitResult(TaskStatistics statistics,
            SystemInstallationParam param, MultiDeployTaskDetail details) {
        return SystemInstallationActiveResult.builder()
                .status(this.getInstallTaskStatus(statistics, param))
                .overviews(details.getDeployTaskDetails())
                .taskStatistics(statistics)
                .build();
    }

    /**
     * The device total is the number of device ids in the context. With 3 devices: 2 succeeded and
     * 0 failed gives RUNNING; 3 and 0 gives SUCCESS; 0 and 3 gives FAILED; 2 and 1 gives
     * PART_SUCCESS. An empty device list yields SUCCESS, since 0 finished is not below 0.
     */
    private ResultStatus getInstallTaskStatus(TaskStatistics statistics, SystemInstallationParam param) {
        int totalNum = param.getDevIds().size();
        int finishedNum = statistics.getSuccessNum() + statistics.getFailedNum();
        if (finishedNum < totalNum) {
            return ResultStatus.RUNNING;
        }

        if (statistics.getSuccessNum() == totalNum) {
            return ResultStatus.SUCCESS;
        }

        if (statistics.getFailedNum() == totalNum) {
            return ResultStatus.FAILED;
        }

        return ResultStatus.PART_SUCCESS;
    }

    /**
     * A null detail list is left untouched; otherwise every entry's step list is replaced by an
     * empty list.
     */
    private static void resetDetails(MultiDeployTaskDetail details) {
        if (details.getDeployTaskDetails() == null) {
            return;
        }
        details.getDeployTaskDetails().forEach(deployTaskDetailVo -> deployTaskDetailVo.setStepTaskDetails(Collections.emptyList()));
    }

    /**
     * A finished status for which both isSuccess and isFailed are false sends no notification.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
            SystemInstallationActiveResult result) {
        ResultStatus status = result.getStatus();

        if (!status.isFinished()) {
            return;
        }

        if (status.isSuccess()) {
            this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }

        if (status.isFailed()) {
            this.bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }
}
