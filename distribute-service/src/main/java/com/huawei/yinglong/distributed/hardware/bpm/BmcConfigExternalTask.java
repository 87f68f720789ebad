/*
 * Drives the BMC configuration step of a Camunda process with a start handler and a polling
 * overview handler that share the hardware configuration context stored per execution by
 * BpmContextService. The start handler submits the BMC parameters under a "_default"-suffixed task
 * id and one subtask, then completes or fails the external task from the result code. The overview
 * handler reads detail and statistics for that id, records a result and integer progress, exports
 * a report once finished, and ends the external task only on success or failure. Any other status
 * leaves the task unreported, so it is fetched again once its lock expires.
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
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitBmcConfigTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ConfigDataParam;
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
 * BMC配置外部任务
 *
 */
@Slf4j
@Fitable
public class BmcConfigExternalTask {
    /**
     * One-element subtask list used for submitting and querying; its first element names the
     * subtask whose statistics are read.
     */
    private static final List<String> SUBTASK_IDS = Collections.singletonList("config_ibmc");

    /**
     * Remote services injected by alias; their calls may throw FitException, which each handler
     * maps to a failed invocation.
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
    private SubmitBmcConfigTask submitBmcConfigTask;

    /**
     * Read only when exporting, to fetch the "context" process variable holding the report
     * directory.
     */
    private final RuntimeService runtimeService;

    private String workerId;

    /**
     * Holds the per-execution context and is the sole path for completing or failing external
     * tasks in this class.
     */
    private final BpmContextService bpmContextService;

    /**
     * BmcConfigExternalTask构造方法
     *
     * @param properties properties
     * @param runtimeService runtimeService
     * @param bpmContextService bpmContextService
     */
    public BmcConfigExternalTask(ClientProperties properties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        // Worker id comes from the Camunda client properties.
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 启动BMC配置外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription(value = "startIBmcConfig")
    @Bean
    public ExternalTaskHandler startIBmcConfig() {
        // The execution id of the fetched task selects the stored HardwareConfigParam.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            ConfigDataParam bmcConfigParam = bpmContextService.getContext(executionId, HardwareConfigParam.class)
                .getBmcConfigParam();
            // Absent BMC parameters mean the step is skipped by completing the task immediately.
            if (Objects.isNull(bmcConfigParam)) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            // Unlike the BIOS handler, these in-place changes happen before the try, so an
            // exception here is not converted into a failed invocation; "task1" is submitted as
            // "task1_default".
            bmcConfigParam.setSubTaskIds(SUBTASK_IDS);
            bmcConfigParam.setTaskId(bmcConfigParam.getTaskId() + "_default");
            try {
                Response<String> response = submitBmcConfigTask.process(bmcConfigParam);
                if (response.getResult().getCode() != 0) {
                    // code不为0说明调用接口失败
                    bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                    return;
                }
            } catch (FitException fitException) {
                // Remote call errors fail the task; other runtime exceptions escape the handler.
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                return;
            }
            // Reached only when the submit reported result code 0.
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }

    /**
     * 查询BMC配置外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription(value = "bmcConfigOverView", lockDuration = 3000L)
    @Bean
    public ExternalTaskHandler queryBmcConfigOverview() {
        // Subscribed with a 3000 ms lock, so an unreported task returns to the engine after that
        // time.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            ConfigDataParam bmcConfigParam = bpmContextService.getContext(executionId, HardwareConfigParam.class)
                .getBmcConfigParam();
            // No parameters means nothing was submitted, so the step completes without querying.
            if (Objects.isNull(bmcConfigParam)) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            try {
                // Targets the same "_default"-suffixed id and subtask list that the start handler
                // submits.
                QueryTaskDetailParam queryParam = QueryTaskDetailParam.builder()
                    .taskId(bmcConfigParam.getTaskId() + "_default")
                    .subTaskIds(SUBTASK_IDS)
                    .build();
                Response<MultiDeployTaskDetail> detailResponse = queryTaskDetail.process(queryParam);
                Response<TaskStatistics> statisticsResponse =
                    queryTaskStatistics.process(bmcConfigParam.getTaskId() + "_default", SUBTASK_IDS.get(0));
                BmcConfigActiveResult
                    result = buildBmcConfigResult(statisticsResponse.getData(),
                    detailResponse.getData(), bmcConfigParam);
                // Stored on every poll, before the status decision, so running progress is
                // visible; the progress value is narrowed to int.
                bpmContextService.updateActivityResult(executionId, result);
                bpmContextService.setProgress(executionId, (int) result.getProgress());
                // Export comes before notification, so a FitException from it fails the task
                // rather than completing it.
                generateReportWhenFinish(executionId, bmcConfigParam.getTaskId(), result);
                updateActiveStatus(externalTask, externalTaskService, result);
            } catch (FitException fitException) {
                log.error("query exec failed", fitException);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * Only a finished status triggers export; the "context" variable must be a ProcessConfig,
     * since its report directory is the export target.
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
     * Step details are cleared before building so the stored overviews hold only top-level task
     * entries; status is derived from statistics and the requested device list.
     */
    private BmcConfigActiveResult buildBmcConfigResult(TaskStatistics statistics, MultiDeployTaskDetail details,
        ConfigDataParam param) {
        resetDetails(details);
        return BmcConfigActiveResult.builder()
            .progress(details.getDetail().getProgress())
            .overviews(details.getDeployTaskDetails())
            .status(getTaskStatus(statistics, param))
            .statistics(statistics)
            .build();
    }

    /**
     * Skips a null list; otherwise sets every entry's step details to an empty list.
     */
    private static void resetDetails(MultiDeployTaskDetail details) {
        if (details.getDeployTaskDetails() == null) {
            return;
        }
        details.getDeployTaskDetails()
            .forEach(deployTaskDetailVo -> deployTaskDetailVo.setStepTaskDetails(Collections.emptyList()));
    }

    /**
     * Finished means successes plus failures reach the device count. For 4 devices: 3 successes, 0
     * failures give RUNNING; 4 successes give SUCCESS; 4 failures give FAILED; 1 success and 3
     * failures give PART_SUCCESS.
     */
    private ResultStatus getTaskStatus(TaskStatistics statistics, ConfigDataParam param) {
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
     * Completes on success, fails on failure, and reports nothing for other statuses, which keeps
     * the external task polling.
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
