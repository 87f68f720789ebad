/*
 * Implements three Camunda external-task handlers for internal network initialisation. One submits
 * the storage init steps as a deploy task, one polls that task's progress, and one polls the BMC
 * steps. Each handler reads a NetworkInitParam from the BPM context by execution id and sets its
 * task id to the process instance id plus "_default". It then queries step statistics and details
 * under that id, turns them into a NetworkInitActiveResult, stores it as the activity result, and
 * then notifies the engine. Subscriptions that do not open on their own are opened when their init
 * event arrives.
 */
package com.huawei.yinglong.distributed.deploy.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.deploy.entity.NetworkInitActiveResult;
import com.huawei.yinglong.distributed.deploy.entity.request.NetworkInitParam;
import com.huawei.yinglong.distributed.deploy.util.ResultUtils;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryTaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.camunda.bpm.client.spring.SpringTopicSubscription;
import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.spring.event.SubscriptionInitializedEvent;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;

/**
 * 该类提供了内网初始化任务中查询bmc进度、下发开始配置、下发查询进度等网络配置任务的具体实现逻辑
 *
 */
@Fitable
public class DistributedNetWorkInitExternalTask {
    private static final Logger log = LoggerFactory.getLogger(DistributedNetWorkInitExternalTask.class);

    private static final String BMC_IP_CONFIG_BY_INPUT = "bmc_ip_config_by_input";
    /**
     * BMC step names; the same list feeds the statistics query joined with commas
     * ("bmc_ip_config_by_input,lit_indicator,off_indicator") and the detail query as a list.
     */
    private static final List<String> BMC_INIT_STEPS = Collections.unmodifiableList(Arrays.asList(BMC_IP_CONFIG_BY_INPUT,
        "lit_indicator",
        "off_indicator"));
    /**
     * Steps submitted by startNetConfig and polled by queryNetConfigDetail, so submission and
     * polling cover exactly the same two steps.
     */
    private static final List<String> STORAGE_INIT_STEPS =
        Collections.unmodifiableList(Arrays.asList("init_node", "reboot_server"));

    protected String workerId;

    /**
     * Source of the per-execution NetworkInitParam and the target for activity results and
     * finished or failed notifications.
     */
    private final BpmContextService bpmContextService;

    /**
     * Deploy-helper services injected by the framework by alias; they supply step details,
     * per-device counts and task submission.
     */
    @Fit(alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryTaskDetail;

    @Fit(alias = "queryTaskStatistics的实现")
    private QueryTaskStatistics queryTaskStatistics;

    @Fit(alias = "executeTask的实现")
    private SubmitTask submitTask;

    public DistributedNetWorkInitExternalTask(ClientProperties properties, BpmContextService bpmContextService) {
        this.workerId = properties.getWorkerId();
        this.bpmContextService = bpmContextService;
    }

    /**
     * 查询bmc进度
     *
     * @return 查询bmc进度结构
     */
    @ExternalTaskSubscription(value = "queryBmcNetWorkInit", lockDuration = 500)
    @Bean
    public ExternalTaskHandler queryBmcConfigDetail() {
        // Polls the BMC steps under a 500 ms lock; the result is stored before the failure check,
        // so the latest progress is kept even when the task is failed.
        return (externalTask, externalTaskService) -> {
            NetworkInitActiveResult result = queryNetWorkInitResult(externalTask.getExecutionId(),
                    externalTask.getProcessInstanceId());
            bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
            // Only a status for which isBmcIpFailed holds is reported to the engine; any other
            // status sends no notification from this handler.
            updateBmcInitResult(externalTask, externalTaskService, result);
        };

    }

    /**
     * 下发开始配置
     *
     * @return 下发开始配置结构
     */
    @ExternalTaskSubscription(value = "startStorageNetWorkInit", lockDuration = 1000)
    @Bean
    public ExternalTaskHandler startNetConfig() {
        return (externalTask, externalTaskService) -> {
            // The task id is rebuilt from the process instance id, e.g. instance "p1" gives
            // "p1_default"; the polling handlers build the same id, so they find the task
            // submitted here.
            NetworkInitParam param = bpmContextService.getContext(externalTask.getExecutionId(),
                     NetworkInitParam.class);
            param.setTaskId(String.join("_", externalTask.getProcessInstanceId(), "default"));
            // Submits both storage steps for every device in devIds with the requested deploy
            // version, then passes the submit response to ResultUtils together with the task and
            // service.
            Response<String> response = submitTask.process(buildStorageNetWorkInitParam(param));
            ResultUtils.updateResult(externalTask, externalTaskService, response, bpmContextService);
        };

    }

    /**
     * 查询存储内部进度
     *
     * @return 查询存储内部进度结构
     */
    @ExternalTaskSubscription(value = "queryNetConfigDetail", lockDuration = 1000)
    @Bean
    public ExternalTaskHandler queryNetConfigDetail() {
        return (externalTask, externalTaskService) -> {
            NetworkInitParam param = bpmContextService.getContext(externalTask.getExecutionId(),
                  NetworkInitParam.class);
            param.setTaskId(String.join("_", externalTask.getProcessInstanceId(), "default"));
            // Counts come from the comma-joined step names "init_node,reboot_server", and details
            // come from the same steps passed as a list.
            TaskStatistics statistics = queryTaskStatistics.process(param.getTaskId(), String.join(",", STORAGE_INIT_STEPS)).getData();
            MultiDeployTaskDetail details = queryTaskDetail.process(buildStepQueryParams(param,
                STORAGE_INIT_STEPS)).getData();
            // Step-level details are cleared per device before the result is built, so the stored
            // activity result carries only the per-device overviews.
            resetDetails(details);
            NetworkInitActiveResult result = buildNetWorkInitResult(statistics, details, param);
            bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
            // RUNNING reports nothing. The task stays unlocked-after-expiry and is polled again
            // after the 1000 ms lock.
            updateActiveStatus(externalTask, externalTaskService, result);
        };

    }

    /**
     * Fails the task only for a BMC IP failure status; every other status returns without
     * notifying, so the task is fetched again once its lock expires.
     */
    private void updateBmcInitResult(ExternalTask externalTask, ExternalTaskService externalTaskService,
                                     NetworkInitActiveResult result) {
        if (result.getStatus().isBmcIpFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            return;
        }
    }

    /**
     * Backs the BMC handler with the same task id scheme as the storage handlers, but counts and
     * details only the three BMC steps, and its details are not cleared.
     */
    private NetworkInitActiveResult queryNetWorkInitResult(String executionId, String processInstanceId) {
        NetworkInitParam param = bpmContextService.getContext(executionId, NetworkInitParam.class);
        param.setTaskId(String.join("_", processInstanceId, "default"));
        TaskStatistics statistics = queryTaskStatistics.process(param.getTaskId(), String.join(",", BMC_INIT_STEPS)).getData();
        MultiDeployTaskDetail details = queryTaskDetail.process(buildStepQueryParams(param,
            BMC_INIT_STEPS)).getData();
        return buildNetWorkInitResult(statistics, details, param);
    }

    /**
     * Success is tested before failure, so a status that passes both checks is reported as
     * finished.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
                                    NetworkInitActiveResult result) {
        ResultStatus status = result.getStatus();
        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }
        if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            return;
        }
    }

    /**
     * Progress comes from the aggregate detail, overviews from the per-device list, and status
     * from the counts against the device list size; details and its getDetail() must be non-null.
     */
    private NetworkInitActiveResult buildNetWorkInitResult(TaskStatistics statistics,
                                                           MultiDeployTaskDetail details,
                                                           NetworkInitParam param) {
        return NetworkInitActiveResult.builder()
                .progress(details.getDetail().getProgress())
                .overviews(details.getDeployTaskDetails())
                .status(getTaskStatus(statistics, param))
                .statistics(statistics)
                .build();
    }

    /**
     * A null device list is left alone; otherwise each entry's step list is replaced in place with
     * an empty list, changing the caller's details object.
     */
    private static void resetDetails(MultiDeployTaskDetail details) {
        if (details.getDeployTaskDetails() == null) {
            return;
        }
        details.getDeployTaskDetails().forEach(deployTaskDetailVo ->
                deployTaskDetailVo.setStepTaskDetails(Collections.emptyList()));
    }

    /**
     * Compares the success and failure counts with the number of device ids. With 3 devices, 2 + 0
     * is RUNNING (2 < 3), 3 + 0 is SUCCESS, 0 + 3 is FAILED and 2 + 1 is PART_SUCCESS. An empty
     * device list gives SUCCESS at once, since 0 is not below 0 and 0 equals 0. Counts summing
     * above the total, such as 3 + 0 for 2 devices, end as PART_SUCCESS.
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
     * Builds the submission request from the rebuilt task id and both storage steps, plus the
     * deploy version and device ids taken as they are from the context.
     */
    private TaskParams buildStorageNetWorkInitParam(NetworkInitParam param) {
        return TaskParams.builder()
            .taskId(param.getTaskId())
            .subTaskIds(STORAGE_INIT_STEPS)
            .deployVersion(param.getDeployVersion())
            .devIds(param.getDevIds())
            .build();
    }

    /**
     * Builds the detail query for the given steps under the rebuilt task id; used by both the BMC
     * and storage polls.
     */
    private QueryTaskDetailParam buildStepQueryParams(NetworkInitParam param, List<String> subTaskIds) {
        return QueryTaskDetailParam.builder()
                .taskId(param.getTaskId())
                .subTaskIds(subTaskIds)
                .build();
    }

    /**
     * Called for every subscription's init event, not only this class's topics. It opens those not
     * set to open automatically, so their handlers begin fetching, and logs the topic name.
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
