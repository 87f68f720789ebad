/*
 * Starts an LLD collection from a BPM service task and then polls it through a Camunda external
 * task until it finishes. execute reads the stored ProcessConfig and LldCollectParams for the
 * execution, lets the config's report directory win, and sends the collection request keyed by the
 * process instance id. The "queryLldOverview" handler queries the overview by that same process
 * instance id, derives progress and merged status, stores them in the BPM context, then completes
 * or fails the external task. Because both paths use the process instance id as the task id, the
 * poll finds the collection that execute started.
 */
package com.huawei.yinglong.distributed.collect.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.exception.ActiveDelegateException;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.collect.entity.request.LldCollectParams;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.hardware.entity.CollectActiveResult;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.rest.entity.Result;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.CollectLldInfo;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryTaskOverView;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectLldDevParam;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * lld采集阶段状态处理类
 */
@Fitable
public class LldCollectTask implements JavaDelegate {
    private final static Logger log = LoggerFactory.getLogger(LldCollectTask.class);


    /**
     * Injected by the framework through its alias; only the external-task handler uses it, to read
     * per-device collection progress.
     */
    @Fit(alias = "queryTaskOverView的实现")
    private QueryTaskOverView queryTaskOverView;

    /**
     * Injected by alias; execute calls it once to start the collection.
     */
    @Fit(alias = "collectLldInfo的实现1")
    private CollectLldInfo collectLldInfo;
    /**
     * Worker id read from the external-task client properties when the task is constructed.
     */
    protected String workerId;
    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    public LldCollectTask(ClientProperties clientProperties, RuntimeService runtimeService,
            BpmContextService bpmContextService) {
        this.workerId = clientProperties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 执行lld采集阶段
     *
     * @param delegateExecution 当前流程执行
     */
    @Override
    public void execute(DelegateExecution delegateExecution)
            throws Exception {
        // 1. 获取入参
        String executionId = delegateExecution.getId();
        // 1.1 获取报告路径
        ProcessConfig config = bpmContextService.getContext(
                executionId, ProcessConfig.class, "context", null);
        // 1.2 获取选择的集群Id列表
        LldCollectParams params = bpmContextService.getContext(
                executionId, LldCollectParams.class);
        // When a ProcessConfig exists under "context", its report directory replaces the one in
        // the params; otherwise the params keep their own value.
        if (config != null) {
            params.setReportDir(config.getReportDir());
        }
        // 2.调用服务接口
        Response<String> resp = collectLldInfo.process(builderParam(delegateExecution, params));
        // A failed response aborts the delegate by throwing, passing on the service's code,
        // description and suggestion.
        if (ResponseUtil.isFailed(resp)) {
            Result result = resp.getResult();
            throw new ActiveDelegateException(result.getCode(), result.getDescription(), result.getSuggestion());
        }
    }

    /**
     * Exposed as a bean so the Camunda Spring client binds the handler to the topic; the lock
     * lasts 2000 ms per fetch.
     */
    @ExternalTaskSubscription(value = "queryLldOverview", lockDuration = 2000)
    @Bean
    public ExternalTaskHandler queryLldOverview() {
        return (externalTask, externalTaskService) -> {
            String taskId = externalTask.getProcessInstanceId();
            // Queries by process instance id, the same value builderParam sends as taskId.
            MultiCollectDevOverViewDTO overView = queryTaskOverView.process(taskId).getData();
            // Progress is the average of each device's progress, and status merges the device
            // statuses, with WAITED as the fallback for each.
            CollectActiveResult result = CollectActiveResult.builder().progress(CollectActiveResult.calcProgress(overView))
                    .status(CollectActiveResult.mergeStatus(overView)).overView(overView).build();
            // The result is stored before the task is completed or failed, so the overview is
            // recorded whatever status follows.
            bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
            updateActiveStatus(externalTask, externalTaskService, result.getStatus());
            // The cast truncates the fraction, so a progress of 66.7 is stored as 66.
            bpmContextService.setProgress(externalTask.getExecutionId(), (int) result.getProgress());
        };
    }

    /**
     * A status that is neither success nor failure leaves the task open, so the topic is polled
     * again once the lock lapses.
     */
    private void updateActiveStatus(ExternalTask externalTask,
                                    ExternalTaskService externalTaskService,
                                    ResultStatus status) {
        if (status.isSuccess()) {
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        } else if (status.isFailed()) {
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }

    /**
     * Builds the request: task id from the process instance id, result directory from the params,
     * and the selected cluster ids as device ids.
     */
    private CollectLldDevParam builderParam(DelegateExecution delegateExecution, LldCollectParams params) {
        return CollectLldDevParam.builder().taskId(delegateExecution.getProcessInstanceId())
                .resultDir(params.getReportDir()).devIds(params.getSelectedClusterIds()).build();
    }
}
