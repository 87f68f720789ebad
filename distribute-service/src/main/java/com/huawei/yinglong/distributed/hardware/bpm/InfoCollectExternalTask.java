/*
 * Two Camunda external-task handlers run the hardware information-collection step of a process.
 * `startInfoCollect` loads the execution's `HardwareConfigParam` context and reads the report
 * directory from the `context` process variable. From these it builds a `CollectLldDevParam`,
 * starts collection and completes the task. `queryInfoCollectOverview` fetches the collection
 * overview by the same task ID and turns it into a `CollectActiveResult`. It stores that result
 * and its progress, then completes or fails the task according to the merged status. Both handlers
 * complete at once, doing nothing else, when the context has no info-collect parameters.
 */
package com.huawei.yinglong.distributed.hardware.bpm;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.hardware.entity.CollectActiveResult;
import com.huawei.yinglong.distributed.hardware.entity.HardwareConfigParam;
import com.huawei.yinglong.distributed.hardware.entity.InfoCollectParam;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.CollectLldInfo;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryTaskOverView;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectLldDevParam;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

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
 * 信息采集外部任务
 *
 */
@Slf4j
@Fitable
public class InfoCollectExternalTask {
    /**
     * Injected by alias. The poll handler uses it with the task ID that `startInfoCollect` passed
     * to `collectLldInfo`.
     */
    @Fit(alias = "queryTaskOverView_hardware")
    private QueryTaskOverView queryTaskOverView;
    @Fit(alias = "collectLldInfo_hardware")
    private CollectLldInfo collectLldInfo;

    private String workerId;
    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    public InfoCollectExternalTask(ClientProperties properties, RuntimeService runtimeService,
                                   BpmContextService bpmContextService) {
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 启动信息采集任务
     *
     * @return 执行结果
     */
    @ExternalTaskSubscription("startInfoCollect")
    @Bean
    public ExternalTaskHandler startInfoCollect() {
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            HardwareConfigParam hardwareConfigParam = this.bpmContextService.getContext(executionId,
                    HardwareConfigParam.class);
            InfoCollectParam infoCollectParam = hardwareConfigParam.getInfoCollectParam();
            // A null `InfoCollectParam` means this execution has no collection step, so the task
            // is completed to let the process move on.
            if (Objects.isNull(infoCollectParam)) {
                this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            // 启动信息采集任务
            this.collectLldInfo.process(transCollectHardwarePara(executionId, infoCollectParam));
            // The task is completed right after `process` returns. Progress is then tracked only
            // by the `infoCollectOverview` subscription.
            this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }

    private CollectLldDevParam transCollectHardwarePara(String executionId, InfoCollectParam infoCollectParam) {
        // The `context` variable must hold a `ProcessConfig`. Any other type throws
        // `ClassCastException`, and a missing value throws `NullPointerException` at
        // `getReportDir`.
        ProcessConfig processConfig = (ProcessConfig) this.runtimeService.getVariable(executionId,
                "context");
        // `devUids` become `devIds`, and the process report directory becomes the result
        // directory.
        return CollectLldDevParam.builder()
                .taskId(infoCollectParam.getTaskId())
                .devIds(infoCollectParam.getDevUids())
                .resultDir(processConfig.getReportDir())
                .build();
    }

    /**
     * 更新信息采集的结果和状态
     *
     * @return 执行结果
     */
    @ExternalTaskSubscription(value = "infoCollectOverview", lockDuration = 3000)
    @Bean
    public ExternalTaskHandler queryInfoCollectOverview() {
        // The subscription's 3000 ms lock means that a task this handler leaves uncompleted is
        // fetched again after the lock expires. Each run is therefore one poll of the collection
        // progress.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            HardwareConfigParam hardwareConfigParam = this.bpmContextService.getContext(executionId,
                    HardwareConfigParam.class);
            InfoCollectParam infoCollectParam = hardwareConfigParam.getInfoCollectParam();
            if (Objects.isNull(infoCollectParam)) {
                this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            // 查询信息采集进度
            MultiCollectDevOverViewDTO overView = this.queryTaskOverView.process(
                    infoCollectParam.getTaskId()).getData();
            // Progress and status are both derived from the same overview snapshot, so they
            // describe one moment.
            CollectActiveResult activeResult = CollectActiveResult.builder()
                    .progress(CollectActiveResult.calcProgress(overView))
                    .status(CollectActiveResult.mergeStatus(overView))
                    .overView(overView)
                    .build();
            this.bpmContextService.updateActivityResult(executionId, activeResult);
            // The cast truncates, so an average progress of 66.7 is stored as 66.
            this.bpmContextService.setProgress(executionId, (int) activeResult.getProgress());
            updateActiveStatus(externalTask, externalTaskService, activeResult);
        };
    }

    /**
     * Only a success status completes the task and only a failed status fails it. Any other status
     * does nothing, so the task is polled again after its lock lapses.
     */
    private void updateActiveStatus(ExternalTask externalTask, ExternalTaskService externalTaskService,
                                    CollectActiveResult result) {
        ResultStatus status = result.getStatus();
        if (status.isSuccess()) {
            this.bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            return;
        }
        if (status.isFailed()) {
            this.bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }
}
