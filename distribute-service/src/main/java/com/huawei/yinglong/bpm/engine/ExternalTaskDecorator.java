/*
 * Wraps an external task handler in a lambda that decides, for each fetched task, whether to skip,
 * retry, hold back or run it. A task whose step is set to false in the "conditionVar" variable is
 * completed at once. When a retry handler is given and the variable named by the activity instance
 * id is "retry", the retry handler runs instead. A step that Activity.canStart refuses is left
 * untouched; otherwise the step is marked RUNNING, its start time is recorded and the wrapped
 * handler is called. Any exception on these paths fails the task through the context service.
 */
package com.huawei.yinglong.bpm.engine;

import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 外部任务装饰器
 */
@Component
public class ExternalTaskDecorator {
    private static final Logger log = LoggerFactory.getLogger(ExternalTaskDecorator.class);

    private final BpmContextService bpmContextService;
    private final RuntimeService runtimeService;

    /**
     * 外部任务装饰器入口
     *
     * @param externalTaskHandler external task handler
     * @return external task handler
     */
    public ExternalTaskHandler process(ExternalTaskHandler externalTaskHandler) {
        // Without a retry handler, the retry check is skipped.
        return process(externalTaskHandler, null);
    }

    /**
     * 外部任务装饰器入口
     *
     * @param externalTaskHandler external task handler
     * @param retryHandler        handler when activity cmd is retry
     * @return external task handler
     */
    public ExternalTaskHandler process(ExternalTaskHandler externalTaskHandler, ExternalTaskHandler retryHandler) {
        return (externalTask, externalTaskService) -> {
            try {
                // condition activity check: do nothing and resolve the task
                if (!checkNeedExecuted(externalTask)) {
                    log.info("no need execute activity {}", externalTask.getActivityId());
                    bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                    return;
                }
                if (processRetryHandler(retryHandler, externalTask, externalTaskService)) {
                    return;
                }
                if (!checkCanStart(externalTask)) {
                    // Returning without completing or failing the task leaves it for a later fetch
                    // once its lock runs out, which is how a step waits for its predecessors.
                    return;
                }
                log.info("enter to process activity: {}, process instance id:{}, process define: {}",
                        externalTask.getActivityId(),
                        externalTask.getProcessInstanceId(),
                        externalTask.getProcessDefinitionKey());
                //update activity execute status...
                bpmContextService.updateActivityStatus(externalTask, ProcessStatus.RUNNING);
                // Set Activity Start Time
                bpmContextService.setStartTime(externalTask);
                externalTaskHandler.execute(externalTask, externalTaskService);
            } catch (Exception e) {
                log.error("activity execute error", e);
                // Reports with the default failure message, which records FAILED and the end time.
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    private boolean checkCanStart(ExternalTask task) {
        // Steps unknown to Activity are always allowed to start.
        return Activity.of(task.getActivityId())
                .map(activity -> activity.canStart(bpmContextService.getActivityTimes(task), getActivityCondition(task)))
                .orElse(true);
    }

    private boolean processRetryHandler(
            ExternalTaskHandler retryHandler, ExternalTask externalTask, ExternalTaskService externalTaskService) {
        if (retryHandler == null) {
            return false;
        }
        String activityCmd = (String) runtimeService.getVariable(externalTask.getExecutionId(),
                externalTask.getActivityInstanceId());
        // The command is read per activity instance; any value other than "retry", including none,
        // takes the normal path.
        if (!Objects.equals(activityCmd, "retry")) {
            return false;
        }
        //update activity execute status...
        bpmContextService.updateActivityStatus(externalTask, ProcessStatus.RUNNING);
        log.info("begin to execute retry handler for activity {}", externalTask.getActivityId());

        // Clearing the command first means a later run of the same instance is not treated as a
        // retry again. This path skips canStart and does not reset the start time.
        runtimeService.setVariable(externalTask.getExecutionId(), externalTask.getActivityInstanceId(), "");
        retryHandler.execute(externalTask, externalTaskService);
        return true;
    }

    private boolean checkNeedExecuted(ExternalTask task) {
        // Steps absent from the condition map default to true and are run.
        return ObjectMapperUtils.transKey(getActivityCondition(task), Boolean.class, task.getActivityId(),
                true);
    }

    private Map getActivityCondition(ExternalTask task) {
        // Falls back to an empty map when the task has no "conditionVar" variable.
        return ObjectMapperUtils.transKey(task.getAllVariables(), Map.class, "conditionVar", new HashMap<>());
    }

    public ExternalTaskDecorator(BpmContextService bpmContextService, RuntimeService runtimeService) {
        this.bpmContextService = bpmContextService;
        this.runtimeService = runtimeService;
    }
}
