/*
 * Runs the inspection steps of a process as two Camunda external task handlers, registered as
 * beans for the "startInspection" and "InspectionOverview" topics. Both handlers read
 * InspectionParams from the process context by execution ID and use the process instance ID as the
 * inspection task ID. startInspection submits the inspection, records a SUCCESS or FAILED result,
 * and then completes or fails the task. queryInspectionOverview reads the task's overview and
 * stores its result and progress. Once the inspection is finished, it exports the report and
 * completes or fails the task; until then it leaves the task open to be fetched again.
 */
package com.huawei.yinglong.distributed.inspection.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.inspection.entity.InspectionActiveResult;
import com.huawei.yinglong.distributed.inspection.entity.InspectionParams;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.ExportReport;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.Inspect;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryInspectOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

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
 * 巡检中间层外部任务实现类
 *
 */
@Fitable
public class InspectionExternalTask {
    private static final Logger log = LoggerFactory.getLogger(InspectionExternalTask.class);

    private String workerId;
    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    @Fit
    private ExportReport exportReport;
    @Fit
    private Inspect inspect;
    @Fit
    private QueryInspectOverview queryInspectOverview;

    public InspectionExternalTask(ClientProperties clientProperties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        this.workerId = clientProperties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 下发巡检任务事件订阅函数
     *
     * @return {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription("startInspection")
    @Bean
    public ExternalTaskHandler startInspection() {
        return (externalTask, externalTaskService) -> {
            final String executionId = externalTask.getExecutionId();
            InspectionParams inspectionParams = bpmContextService.getContext(
                executionId, InspectionParams.class);
            // The process instance ID becomes the inspection task ID, also of the submitted inspection, so
            // queryInspectionOverview can query the same task by it.
            inspectionParams.setTaskId(externalTask.getProcessInstanceId());
            // The nested inspect params object is what inspect.process receives, so it needs the
            // same task ID.
            inspectionParams.getInspectParams().setTaskId(inspectionParams.getTaskId());

            Response<String> response = this.inspect.process(inspectionParams.getInspectParams());

            InspectionActiveResult activeResult = new InspectionActiveResult();
            // On failure the description from the response is stored with the FAILED status, and
            // the task is reported as failed; the return keeps the success path from also running.
            if (!ResponseUtil.isSuccess(response)) {
                activeResult.setStatus(ResultStatus.FAILED);
                activeResult.setDescription(response.getResult().getDescription());
                bpmContextService.updateActivityResult(executionId, activeResult);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                return;
            }

            activeResult.setStatus(ResultStatus.SUCCESS);
            bpmContextService.updateActivityResult(executionId, activeResult);
            // Progress is set straight to 100 because, for this step, submitting the inspection is
            // the whole of the work.
            bpmContextService.setProgress(executionId, 100);
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }

    /**
     * 查询巡检任务详情事件订阅函数
     *
     * @return {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription(value = "InspectionOverview", lockDuration = 3000L)
    @Bean
    public ExternalTaskHandler queryInspectionOverview() {
        return (externalTask, externalTaskService) -> {
            final String executionId = externalTask.getExecutionId();
            InspectionParams inspectionParams = bpmContextService.getContext(
                executionId, InspectionParams.class);
            inspectionParams.setTaskId(externalTask.getProcessInstanceId());

            Response<TaskOverviewDTO> response = this.queryInspectOverview.process(inspectionParams.getTaskId());
            InspectionActiveResult inspectionActiveResult = InspectionActiveResult
                .buildInspectionActiveResult(response.getData());

            bpmContextService.updateActivityResult(executionId, inspectionActiveResult);
            // The cast to int drops any fractional part; for example, 42.7 would be stored as 42.
            bpmContextService.setProgress(executionId, (int) inspectionActiveResult.getProgress());

            // The report is exported before the task is completed or failed. The export result is
            // only logged, so a failed export does not change the activity status.
            generateReportWhenFinish(executionId, inspectionParams.getTaskId(), inspectionActiveResult);

            updateActiveStatus(externalTask, externalTaskService, inspectionActiveResult);
        };
    }

    /**
     * Does nothing until the status is finished. It then reads the report directory from the
     * ProcessConfig held in the process variable "context".
     */
    private void generateReportWhenFinish(String executionId, String taskId,
        InspectionActiveResult inspectionActiveResult) {
        if (!inspectionActiveResult.getStatus().isFinished()) {
            return;
        }
        ProcessConfig processConfig = (ProcessConfig) runtimeService
            .getVariable(executionId, "context");

        Response<String> exportRes = this.exportReport.process(taskId, processConfig.getReportDir());
        log.info("export result: {}", exportRes);
    }

    /**
     * An unfinished status sends no notification, which leaves the task to be fetched again. A
     * finished status completes the task on success, fails it on failure, and otherwise leaves it
     * untouched.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
        InspectionActiveResult inspectionActiveResult) {
        ResultStatus status = inspectionActiveResult.getStatus();
        if (!status.isFinished()) {
            return;
        }

        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }

        if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }
}
