/*
 * Handles the hardware upgrade steps of a Camunda process with two external-task handlers that
 * read the shared hardware configuration context for the execution. Both handlers complete the
 * external task in every case, whether or not upgrade parameters are present, so the process
 * always moves past these steps.
 */
package com.huawei.yinglong.distributed.hardware.bpm;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.hardware.entity.HardwareConfigParam;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.engine.RuntimeService;
import org.springframework.context.annotation.Bean;

/**
 * 硬件升级外部任务
 *
 */
@Slf4j
@Fitable
public class HardwareUpgradeExternalTask {
    /**
     * Stored from the constructor; the handlers shown read context only through BpmContextService.
     */
    private final RuntimeService runtimeService;

    private String workerId;

    private final BpmContextService bpmContextService;

    /**
     * HardwareUpgradeExternalTask构造方法
     *
     * @param properties properties
     * @param runtimeService runtimeService
     * @param bpmContextService bpmContextService
     */
    public HardwareUpgradeExternalTask(ClientProperties properties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        // Worker id is taken from the Camunda client properties.
        this.workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 启动硬件升级外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription("startHardwareUpgrade")
    @Bean
    public ExternalTaskHandler startHardwareUpgrade() {
        // Looks up the context by execution id; a null upgrade parameter and a present one both
        // end in completion.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            HardwareConfigParam context = bpmContextService.getContext(executionId, HardwareConfigParam.class);
            if (Objects.isNull(context.getUpgradeParam())) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }

    /**
     * 查询硬件升级外部任务
     *
     * @return ExternalTaskHandler
     */
    @ExternalTaskSubscription(value = "hardwareUpgradeOverview", lockDuration = 3000L)
    @Bean
    public ExternalTaskHandler queryHardwareUpgradeOverview() {
        // Subscribed with a 3000 ms lock; since it always completes the task, this handler never
        // leaves a task to be fetched again.
        return (externalTask, externalTaskService) -> {
            String executionId = externalTask.getExecutionId();
            HardwareConfigParam context = bpmContextService.getContext(executionId, HardwareConfigParam.class);
            if (Objects.isNull(context.getUpgradeParam())) {
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                return;
            }
            bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
        };
    }
}
