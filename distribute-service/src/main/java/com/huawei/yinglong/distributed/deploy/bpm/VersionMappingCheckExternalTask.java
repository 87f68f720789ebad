/*
 * Runs the version-check step of a deployment as two Camunda external tasks. One submits the
 * single "version_check" step for the devices in the process's NetworkInitParam, and the other
 * polls that step's counts and details. Both use the process instance id plus "_default" as task
 * id, so the poll reads the task that was submitted. Each poll stores a VersionCheckActiveResult
 * as the activity result, exports a report once the status counts as finished, and then notifies
 * the engine of success or failure. Subscriptions not set to open automatically are opened when
 * their init event arrives.
 */
package com.huawei.yinglong.distributed.deploy.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.distributed.deploy.entity.VersionCheckActiveResult;
import com.huawei.yinglong.distributed.deploy.entity.request.NetworkInitParam;
import com.huawei.yinglong.distributed.deploy.util.ResultUtils;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;

import java.util.Collections;
import java.util.List;

import org.camunda.bpm.client.spring.SpringTopicSubscription;
import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.spring.event.SubscriptionInitializedEvent;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;

@Fitable
public class VersionMappingCheckExternalTask {
    private static final Logger log = LoggerFactory.getLogger(VersionMappingCheckExternalTask.class);

    private static final String VERSION_CHECK_ITEM = "version_check";
    /**
     * Single step name, used for submission, for the statistics query (joining one item gives just
     * "version_check") and for the detail query.
     */
    private static final List<String> VERSION_CHECK = Collections.singletonList(VERSION_CHECK_ITEM);

    protected String workerId;

    private final BpmContextService bpmContextService;

    /**
     * Used only to read the process variable "context", which holds the report directory.
     */
    private final RuntimeService runtimeService;

    @Fit(alias = "executeTask的实现")
    private SubmitTask submitTask;

    @Fit(alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryTaskDetail;

    @Fit(alias = "queryTaskStatistics的实现")
    private QueryTaskStatistics queryTaskStatistics;

    /**
     * Report exporter, called once a poll finds the check finished.
     */
    @Fit(alias = "部署助手的实现")
    private ExportWithScene exportWithScene;

    public VersionMappingCheckExternalTask(ClientProperties properties,
                                           RuntimeService runtimeService,
                                           BpmContextService bpmContextService) {
        this.workerId = properties.getWorkerId();
        this.bpmContextService = bpmContextService;
        this.runtimeService = runtimeService;
    }

    @ExternalTaskSubscription("startVersionCheckDeploy")
    @Bean
    public ExternalTaskHandler startVersionCheckDeploy() {
        // No lockDuration is given, so the subscription's default lock applies; the handler
        // submits the check and passes the submit response to ResultUtils.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            NetworkInitParam params = bpmContextService.getContext(executionId, NetworkInitParam.class);
            // E.g. process instance "p1" gives task id "p1_default", matching the id the polling
            // handler rebuilds.
            params.setTaskId(String.join("_", externalTask.getProcessInstanceId(), "default"));
            Response<String> response = submitTask.process(buildStartVersionCheckParam(params));
            ResultUtils.updateResult(externalTask, externalTaskService, response, bpmContextService);
        };
    }

    @ExternalTaskSubscription("queryOverViewDeploy")
    @Bean
    public ExternalTaskHandler queryOverViewDeploy() {
        return (externalTask, externalTaskService) -> {
            NetworkInitParam param = bpmContextService.getContext(externalTask.getExecutionId(),
                    NetworkInitParam.class);
            param.setTaskId(String.join("_", externalTask.getProcessInstanceId(), "default"));
            // Step details are kept here: unlike the storage network poll, nothing clears the
            // per-step lists before the result is stored.
            TaskStatistics statistics = queryTaskStatistics.process(param.getTaskId(), String.join(",", VERSION_CHECK)).getData();
            MultiDeployTaskDetail details = queryTaskDetail.process(buildStepQueryParams(param)).getData();
            VersionCheckActiveResult result = buildVersionCheckResult(statistics, details, param);
            bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
            // The export runs before the status notification, and its response is only logged, so
            // an export failure does not change how the task is reported.
            generateReportWhenFinish(externalTask.getExecutionId(), externalTask.getProcessInstanceId(), result);
            updateActiveStatus(externalTask, externalTaskService, result);
        };
    }

    /**
     * Returns unless the status counts as finished. Otherwise it reads the ProcessConfig stored
     * under this execution's "context" variable and exports a "quality_check" report into its
     * report directory. The id passed is the process instance id as it comes in, without the
     * "_default" suffix.
     */
    private void generateReportWhenFinish(String executionId,
                                          String taskId,
                                          VersionCheckActiveResult result) {
        if (!result.getStatus().isFinished()) {
            return;
        }
        // The cast expects a ProcessConfig: another type throws ClassCastException, and a missing
        // variable yields null, so getReportDir throws NullPointerException.
        ProcessConfig processConfig = (ProcessConfig) runtimeService.getVariable(executionId, "context");
        Response<String> exportRes = exportWithScene.process(taskId, processConfig.getReportDir(), "quality_check");
        log.info("export version check report result: {}", exportRes);
    }

    /**
     * Submits only the version_check step, for the context's devices and deploy version.
     */
    private TaskParams buildStartVersionCheckParam(NetworkInitParam param) {
        return TaskParams.builder()
                .taskId(param.getTaskId())
                .subTaskIds(VERSION_CHECK)
                .deployVersion(param.getDeployVersion())
                .devIds(param.getDevIds())
                .build();
    }

    /**
     * Built the same way as the network init result: progress from the aggregate detail, overviews
     * per device, and status from the counts.
     */
    private VersionCheckActiveResult buildVersionCheckResult(TaskStatistics statistics,
                                                             MultiDeployTaskDetail details,
                                                             NetworkInitParam param) {
        return VersionCheckActiveResult.builder()
                .progress(details.getDetail().getProgress())
                .overviews(details.getDeployTaskDetails())
                .status(getTaskStatus(statistics, param))
                .statistics(statistics)
                .build();
    }

    /**
     * Detail query limited to the version_check step under the rebuilt task id.
     */
    private QueryTaskDetailParam buildStepQueryParams(NetworkInitParam param) {
        return QueryTaskDetailParam.builder()
                .taskId(param.getTaskId())
                .subTaskIds(VERSION_CHECK)
                .build();
    }

    /**
     * Same rule as the network init task. With 4 devices, 4 + 0 is SUCCESS, 0 + 4 is FAILED, 3 + 1
     * is PART_SUCCESS, and 3 + 0 is RUNNING because only 3 of 4 have finished.
     */
    private ResultStatus getTaskStatus(TaskStatistics statistics, NetworkInitParam param) {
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
     * RUNNING completes nothing, so the task is fetched again after its lock expires. A
     * PART_SUCCESS result fails the task.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
                                    VersionCheckActiveResult result) {
        ResultStatus status = result.getStatus();
        // Success is tested first, so a status passing both checks is reported as finished.
        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }
        if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }

    /**
     * Reacts to every subscription's init event, including topics declared in other classes, and
     * opens those not set to open automatically.
     */
    @EventListener(SubscriptionInitializedEvent.class)
    public void catchSubscriptionInitEvent(SubscriptionInitializedEvent event) {
        SpringTopicSubscription topicSubscription = event.getSource();

        if (!topicSubscription.isAutoOpen()) {
            topicSubscription.open();

            log.info("Subscription with topic name '{}' has been opened!", topicSubscription.getTopicName());
        }
    }
}
