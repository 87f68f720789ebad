/*
 * Runs the version check steps of a process as two Camunda external task handlers, registered as
 * beans for the "startVersionCheck" and "versionOverview" topics. startVersionCheck submits a
 * match check task built from the version check params in the process context. If those params are
 * absent, it completes straight away. A non-zero result code fails the task and stores an empty
 * VersionCheckActiveResult. queryVersionOverview reads the hardware evaluation overview by process
 * instance ID and records the result and progress. Once the check is finished, it exports a
 * "quality_check" report and completes or fails the task. A FitException raised in either handler
 * fails the task.
 */
package com.huawei.yinglong.distributed.inspection.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.exception.FitException;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.inspection.entity.InspectionParams;
import com.huawei.yinglong.distributed.inspection.entity.VersionCheckActiveResult;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.SubmitMatchCheckTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryHardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;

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
 * 版本比对中间层外部任务实现类
 *
 */
@Fitable
public class VersionCheckExternalTask {
    private static final Logger log = LoggerFactory.getLogger(VersionCheckExternalTask.class);
    private final String workerId;
    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    /**
     * The alias strings select which implementation the framework injects for each of the three
     * services.
     */
    @Fit(alias = "部署助手的实现")
    private SubmitMatchCheckTask submitMatchCheckTask;

    @Fit(alias = "部署助手的实现")
    private ExportWithScene exportWithScene;

    @Fit(alias = "queryHardwareEvaluationOverview的实现")
    private QueryHardwareEvaluationOverview queryHardwareEvaluationOverview;

    public VersionCheckExternalTask(ClientProperties clientProperties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        this.workerId = clientProperties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 版本比对开始事件订阅函数
     *
     * @return {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription("startVersionCheck")
    @Bean
    public ExternalTaskHandler startVersionCheck() {
        return (externalTask, externalTaskService) -> {
            final String executionId = externalTask.getExecutionId();
            InspectionParams inspectionParams = bpmContextService.getContext(executionId, InspectionParams.class);
            inspectionParams.setTaskId(externalTask.getProcessInstanceId());
            // Absent version check params mean no version check was asked for, so the task
            // completes without storing any result and the process moves on.
            if (inspectionParams.getVersionCheckParams() == null) {
                log.info("inspect params is null, do not need execute.");
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            try {
                Response<String> result = this.submitMatchCheckTask.process(inspectionParams.getVersionCheckParams());
                // Code 0 means success. Any other code is turned into a FitException so that it
                // shares the catch path with exceptions thrown by the submit call itself.
                if (result.getResult().getCode() != 0) {
                    throw new FitException(result.getResult().getDescription());
                }
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            } catch (FitException e) {
                log.error("start task failed", e);
                // On failure a freshly constructed VersionCheckActiveResult, with no fields set
                // here, is stored before the task is reported as failed.
                bpmContextService.updateActivityResult(executionId, new VersionCheckActiveResult());
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * 版本比对完成事件订阅函数
     *
     * @return {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription("versionOverview")
    @Bean
    public ExternalTaskHandler queryVersionOverview() {
        return (externalTask, externalTaskService) -> {
            final String executionId = externalTask.getExecutionId();
            // Only FitException is caught here; any other exception propagates out of the handler.
            try {
                Response<MultiHardwareEvaluationOverview> response = this.queryHardwareEvaluationOverview
                    .process(externalTask.getProcessInstanceId());
                VersionCheckActiveResult versionCheckResult = VersionCheckActiveResult
                    .buildVersionCheckActiveResult(response.getData());

                bpmContextService.updateActivityResult(executionId, versionCheckResult);
                // The cast to int drops any fractional part of the progress value.
                bpmContextService.setProgress(executionId, (int) versionCheckResult.getProgress());

                InspectionParams inspectionParams = bpmContextService
                    .getContext(executionId, InspectionParams.class);
                // The task ID is set to the process instance ID, which is the same ID passed to
                // the overview query, so the report is exported for the same task.
                inspectionParams.setTaskId(externalTask.getProcessInstanceId());
                generateReportWhenFinish(executionId, inspectionParams.getTaskId(), versionCheckResult);

                updateActiveStatus(externalTask, externalTaskService, versionCheckResult);
            } catch (FitException e) {
                log.error("query exec failed", e);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * Does nothing until the status is finished. It then takes the report directory from the
     * ProcessConfig in the process variable "context" and exports with the scene name
     * "quality_check". The export result is only logged.
     */
    private void generateReportWhenFinish(String executionId, String taskId,
        VersionCheckActiveResult versionCheckResult) {
        if (!versionCheckResult.getStatus().isFinished()) {
            return;
        }
        ProcessConfig processConfig = (ProcessConfig) runtimeService
            .getVariable(executionId, "context");

        Response<String> exportRes = this.exportWithScene.process(taskId, processConfig.getReportDir(), "quality_check");
        log.info("export version check report result: {}", exportRes);
    }

    /**
     * Unlike the inspection variant, there is no isFinished check; only the success and failure
     * statuses send a notification. Any other status leaves the task open until its lock expires,
     * after which it can be fetched again.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
        VersionCheckActiveResult versionCheckResult) {
        ResultStatus status = versionCheckResult.getStatus();
        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }

        if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }
}
