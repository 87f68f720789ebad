/*
 * Drives the BIOS configuration step of a Camunda process through two external-task handlers that
 * share the per-execution hardware configuration context held by BpmContextService. The start
 * handler submits the BIOS parameters as a deploy task with one subtask and completes or fails the
 * external task from the submit response. The overview handler queries detail and statistics for
 * the same suffixed task id, stores a result and progress, exports a report once the status is
 * finished, and ends the external task only on a success or failure status. For any other status
 * it leaves the task locked, so the engine fetches it again after the lock lapses.
 */
package com.huawei.yinglong.distributed.hardware.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.exception.FitException;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.hardware.entity.BmcConfigActiveResult;
import com.huawei.yinglong.distributed.hardware.entity.HardwareConfigParam;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitConfigBiosInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.BiosConfigParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryHardwareEvaluationOverview;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.springframework.context.annotation.Bean;

/**
 * BIOS配置外部任务
 *
 */
@Slf4j
@Fitable
public class BiosConfigExternalTask {
    /**
     * The single subtask id sent with the submit and the detail query; its first element is also
     * the subtask whose statistics are read.
     */
    private static final List<String> SUBTASK_IDS = Collections.singletonList("bios_config");

    /**
     * Remote services injected by alias; a FitException from any of them is turned into a failed
     * invocation by the handler that made the call.
     */
    @Fit(alias = "queryTaskStatistics的实现")
    private QueryTaskStatistics queryTaskStatistics;

    @Fit(alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryTaskDetail;

    @Fit(alias = "部署助手的实现")
    private ExportWithScene exportWithScene;

    @Fit(alias = "queryHardwareEvaluationOverview的实现")
    private QueryHardwareEvaluationOverview queryHardwareEvaluationOverview;

    @Fit(alias = "部署助手的实现")
    private SubmitConfigBiosInfo submitConfigBiosInfo;

    /**
     * Used here only to read the "context" process variable when a report is exported.
     */
    private final RuntimeService runtimeService;

    private String workerId;

    /**
     * Reads the stored context for an execution, records results and progress, and reports each
     * external task's outcome to the engine.
     */
    private final BpmContextService bpmContextService;

    /**
     * BiosConfigExternalTask构造方法
     *
     * @param properties properties
     * @param runtimeService runtimeService
     * @param bpmContextService bpmContextService
     */
    public BiosConfigExternalTask(ClientProperties properties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        // The worker id is read once from the client properties at construction.
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 启动BIOS配置外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription(value = "startBiosConfig")
    @Bean
    public ExternalTaskHandler startBiosConfig() {
        // Runs once per fetched external task; the execution id is the key for the stored hardware
        // configuration context.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            BiosConfigParam biosConfigParam = bpmContextService.getContext(executionId, HardwareConfigParam.class)
                .getBiosConfigParam();
            // No BIOS parameters means this step has nothing to do, so the task completes at once
            // rather than failing the process.
            if (Objects.isNull(biosConfigParam)) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            try {
                // The parameter object is changed in place: the subtask list is fixed and the task
                // id gets the "_default" suffix, so "task1" is submitted as "task1_default".
                biosConfigParam.setSubTaskIds(SUBTASK_IDS);
                biosConfigParam.setTaskId(biosConfigParam.getTaskId() + "_default");
                Response<String> response = submitConfigBiosInfo.process(biosConfigParam);
                if (response.getResult().getCode() != 0) {
                    // code不为0说明调用接口失败
                    bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                    return;
                }
            } catch (FitException fitException) {
                // A remote call error is reported as a failed invocation; runtime exceptions of
                // other types are not caught here.
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                return;
            }
            // Reached only when the submit returned result code 0.
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }

    /**
     * 查询BIOS配置外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription(value = "biosConfigOverview", lockDuration = 3000L)
    @Bean
    public ExternalTaskHandler queryBiosConfigOverview() {
        // Subscribed with a 3000 ms lock, which sets how soon an unfinished task is handed out
        // again.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            BiosConfigParam biosConfigParam = bpmContextService.getContext(executionId, HardwareConfigParam.class)
                .getBiosConfigParam();
            // Same skip as the start handler: without BIOS parameters nothing was submitted, so
            // completing keeps the process moving.
            if (Objects.isNull(biosConfigParam)) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            try {
                // The suffix is appended to the task id read from context, giving the same
                // "_default" id form the start handler submits.
                QueryTaskDetailParam queryParam = QueryTaskDetailParam.builder()
                    .taskId(biosConfigParam.getTaskId() + "_default")
                    .subTaskIds(SUBTASK_IDS)
                    .build();
                Response<MultiDeployTaskDetail> detailResponse = queryTaskDetail.process(queryParam);
                Response<TaskStatistics> statisticsResponse =
                    queryTaskStatistics.process(biosConfigParam.getTaskId() + "_default", SUBTASK_IDS.get(0));
                BmcConfigActiveResult
                    result = buildBiosConfigResult(statisticsResponse.getData(),
                    detailResponse.getData(), biosConfigParam);
                // Result and progress are stored on every poll, before any notification, so
                // intermediate progress is recorded while the task is still running.
                bpmContextService.updateActivityResult(executionId, result);
                bpmContextService.setProgress(executionId, (int) result.getProgress());
                // Export runs before the status notification; a FitException raised by it is
                // caught below and fails the task instead of completing it.
                generateReportWhenFinish(executionId, biosConfigParam.getTaskId(), result);
                updateActiveStatus(externalTask, externalTaskService, result);
            } catch (FitException fitException) {
                log.error("query exec failed", fitException);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * Exports only when the status counts as finished; the report directory comes from the
     * "context" process variable, which the cast requires to be a ProcessConfig.
     */
    private void generateReportWhenFinish(String executionId, String taskid, BmcConfigActiveResult result) {
        if (!result.getStatus().isFinished()) {
            return;
        }
        ProcessConfig processConfig = (ProcessConfig) runtimeService.getVariable(executionId, "context");
        Response<String> exportRes = exportWithScene.process(taskid, processConfig.getReportDir(), "bmc_config");
        log.info("export version check report result: {}", exportRes);
    }

    /**
     * Clears step details first so the overviews carry only task-level entries, then pairs the
     * reported progress with a status computed from the statistics against the requested devices.
     */
    private BmcConfigActiveResult buildBiosConfigResult(TaskStatistics statistics, MultiDeployTaskDetail details,
        BiosConfigParam param) {
        resetDetails(details);
        return BmcConfigActiveResult.builder()
            .progress(details.getDetail().getProgress())
            .overviews(details.getDeployTaskDetails())
            .status(getTaskStatus(statistics, param))
            .statistics(statistics)
            .build();
    }

    /**
     * A null detail list is left untouched; otherwise every entry's step list is replaced with an
     * empty list.
     */
    private static void resetDetails(MultiDeployTaskDetail details) {
        if (details.getDeployTaskDetails() == null) {
            return;
        }
        details.getDeployTaskDetails()
            .forEach(deployTaskDetailVo -> deployTaskDetailVo.setStepTaskDetails(Collections.emptyList()));
    }

    /**
     * Compares outcome counts with the device count. With 3 devices: 2 successes and 0 failures
     * give 2 < 3, RUNNING; 3 successes give SUCCESS; 3 failures give FAILED; 2 successes and 1
     * failure give PART_SUCCESS. With no devices and zero counts, 0 == 0 yields SUCCESS.
     */
    private ResultStatus getTaskStatus(TaskStatistics statistics, BiosConfigParam param) {
        int totalNum = param.getDevUids().size();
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
     * Only a success or failed status ends the external task; otherwise nothing is reported, so
     * the handler keeps polling each time the lock expires.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
        BmcConfigActiveResult result) {
        ResultStatus status = result.getStatus();
        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }
        if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }
}
