/*
 * Runs expansion and evaluation work inside a Camunda process in two stages. As a JavaDelegate,
 * execute reads the EvaluationParams stored for the current execution and submits a storage
 * evaluation, a hardware evaluation or both. It raises ActiveDelegateException when a submission
 * returns a non-zero result code. The external task handler on topic expansionOverview later reads
 * the same params again and queries the matching overviews. It then stores the result and progress
 * through BpmContextService and completes or fails the task once the status is final. Both stages
 * key the work by the process instance id: execute writes it into the params as the task id, and
 * the handler queries the overviews with it.
 */
package com.huawei.yinglong.distributed.expansion.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.exception.ActiveDelegateException;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.expansion.entity.EvaluationActiveResult;
import com.huawei.yinglong.distributed.expansion.entity.EvaluationType;
import com.huawei.yinglong.distributed.expansion.entity.request.EvaluationParams;
import com.huawei.yinglong.distributed.expansion.util.EvaluationParamBuilder;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.rest.entity.Result;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitMultiTask;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryHardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.Inspect;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryInspectOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

import org.camunda.bpm.client.spring.SpringTopicSubscription;
import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.spring.event.SubscriptionInitializedEvent;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;

/**
 * 类ExpansionEvaluationTask
 *
 * 描述: 扩容/评估共用Task
 */
@Fitable
public class ExpansionEvaluationTask implements JavaDelegate {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(ExpansionEvaluationTask.class);

    /**
     * 外部任务客户端的workerId
     */
    protected String workerId;

    private final RuntimeService runtimeService;
    /**
     * Holds the per-execution state used by both stages: the EvaluationParams, the activity result
     * and progress, and the completion or failure notices sent to the engine.
     */
    private final BpmContextService bpmContextService;

    /**
     * Storage overview query, called with the process instance id when the storage side of the
     * active result is built.
     */
    @Fit(alias = "queryInspectOverview的实现")
    private QueryInspectOverview storageExpansionOverview;

    //硬件评估（查询数据）
    @Fit(alias = "queryHardwareEvaluationOverview的实现")
    private QueryHardwareEvaluationOverview hardwareEvaluationOverview;

    /**
     * Submits the storage evaluation from execute; its Response<String> is checked by
     * handleResult.
     */
    @Fit(alias = "inspect的实现")
    private Inspect evaluationTask;

    /**
     * Submits the hardware evaluation from execute, after the storage one when both are requested.
     */
    @Fit(alias = "executeMultiTask的实现")
    private SubmitMultiTask hardwareTask;


    public ExpansionEvaluationTask(ClientProperties properties, RuntimeService runtimeService, BpmContextService bpmContextService) {
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    @Override
    public void execute(DelegateExecution delegateExecution) throws Exception {
        // The execution id is the key under which the process context keeps EvaluationParams; the
        // result is dereferenced below, so params must already be stored for this execution.
        String executionId = delegateExecution.getId();
        EvaluationParams params = bpmContextService.getContext(executionId, EvaluationParams.class);
        // The process instance id becomes the task id, the same id the handler later uses for its
        // overview queries.
        params.setTaskId(delegateExecution.getProcessInstanceId());

        // Storage-only is checked first, so if both flags were set only the storage evaluation
        // would run.
        if (params.isStorageOnly()) {
            handleResult(this.evaluationTask.process(EvaluationParamBuilder.buildStorageParam(params)));
            return;
        }

        if (params.isHardwareOnly()) {
            handleResult(this.hardwareTask.process(EvaluationParamBuilder.buildHardwareParam(params)));
            return;
        }

        // With neither flag set, storage is submitted before hardware; a non-zero code on the
        // storage response throws, so the hardware task is never submitted and the delegate fails.
        handleResult(this.evaluationTask.process(EvaluationParamBuilder.buildStorageParam(params)));
        handleResult(this.hardwareTask.process(EvaluationParamBuilder.buildHardwareParam(params)));
    }

    /**
     * 执行任务激活任务详细信息
     *
     * @return 外部任务处理器
     */
    @ExternalTaskSubscription(value = "expansionOverview", lockDuration = 2000)
    @Bean
    public ExternalTaskHandler queryEvaluationDetail() {
        // Runs for each fetched task on topic expansionOverview; with the 2000 ms lock, a task
        // neither completed nor failed here can be fetched again once the lock lapses, so an
        // unfinished evaluation is polled repeatedly.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            EvaluationParams params = bpmContextService.getContext(executionId, EvaluationParams.class);
            params.setTaskId(externalTask.getProcessInstanceId());

            //查询前台激活展示所必须的数据
            EvaluationActiveResult result = queryAndBuildActiveResult(externalTask, params);
            // The result is stored before the status is reported, so the final snapshot is saved
            // even on the call that completes or fails the task.
            bpmContextService.updateActivityResult(executionId, result);
            // The cast to int drops any fraction, e.g. a progress of 66.7 is saved as 66.
            bpmContextService.setProgress(executionId, (int) result.getProgress());

            //更新任务状态
            updateActiveStatus(externalTask, externalTaskService, result);
        };
    }

    /**
     * Uses the same flag order as execute, so the queried sides match what was submitted; with
     * neither flag both overviews are combined as EvaluationType.ALL.
     */
    private EvaluationActiveResult queryAndBuildActiveResult(ExternalTask externalTask, EvaluationParams params) {
        EvaluationActiveResult result;

        if (params.isStorageOnly()) {
            result = buildStorageEvaluationDetail(externalTask);
        } else if (params.isHardwareOnly()) {
            result = buildHardwareDetail(externalTask);
        } else {
            result = buildEvaluationDetail(externalTask);
        }
        return result;
    }

    /**
     * Only a final status ends the task: success completes it, failure fails it, and any other
     * status leaves it untouched until its lock expires.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService, EvaluationActiveResult result) {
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
     * Both queries take the process instance id, and getData is called on each response, so
     * neither query may return null.
     */
    private EvaluationActiveResult buildEvaluationDetail(ExternalTask externalTask) {
        Response<TaskOverviewDTO> storage = storageExpansionOverview.process(externalTask.getProcessInstanceId());
        Response<MultiHardwareEvaluationOverview> hardware = hardwareEvaluationOverview.process(externalTask.getProcessInstanceId());

        log.info("Storage overview : {} ,hardware overview : {} .", storage, hardware);

        return EvaluationActiveResult.buildActiveResult(EvaluationType.ALL, storage.getData(), hardware.getData());
    }

    private EvaluationActiveResult buildHardwareDetail(ExternalTask externalTask) {
        Response<MultiHardwareEvaluationOverview> hardware = hardwareEvaluationOverview.process(externalTask.getProcessInstanceId());


        log.info("Hardware overview : {} .", hardware);

        // The storage argument is null because a hardware-only run queries only the hardware
        // overview.
        return EvaluationActiveResult.buildActiveResult(EvaluationType.HARDWARE, null, hardware.getData());
    }

    private EvaluationActiveResult buildStorageEvaluationDetail(ExternalTask externalTask) {
        Response<TaskOverviewDTO> storage = storageExpansionOverview.process(externalTask.getProcessInstanceId());

        log.info("Storage overview : {} .", storage);
        // The hardware argument is null because a storage-only run queries only the storage
        // overview.
        return EvaluationActiveResult.buildActiveResult(EvaluationType.STORAGE, storage.getData(), null);
    }

    /**
     * 订阅初始化后，若未自动开启则手动开启订阅
     *
     * @param event 事件
     */
    @EventListener(SubscriptionInitializedEvent.class)
    public void catchSubscriptionInitEvent(SubscriptionInitializedEvent event) {
        // Receives the initialization event of every topic subscription in the client, not only
        // expansionOverview, and opens any that was configured not to open on its own.
        SpringTopicSubscription topicSubscription = event.getSource();
        if (!topicSubscription.isAutoOpen()) {
            topicSubscription.open();
            log.info("Subscription with topic name '{}' has been opened!", topicSubscription.getTopicName());
        }
    }

    private void handleResult(Response<String> response) throws Exception {
        // A null response is ignored and treated as success.
        if (response == null) {
            return;
        }

        // Any non-zero code counts as failure; the code, description and suggestion are carried
        // into ActiveDelegateException, which propagates out of execute and fails the delegate.
        if (response.getResult().getCode() != 0) {
            Result result = response.getResult();
            throw new ActiveDelegateException(result.getCode(), result.getDescription(), result.getSuggestion());
        }
    }
}
