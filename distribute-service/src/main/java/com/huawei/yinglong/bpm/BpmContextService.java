/*
 * Declares what a task worker can do with one process execution. It can read the execution's
 * context as a typed object, with or without decryption. It can also report the external task's
 * result, its finish, failure or pause, and its status, progress and start time back to the
 * engine.
 */
package com.huawei.yinglong.bpm;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.bpm.engine.ActivityTime;

import java.util.List;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;

public interface BpmContextService {
    <T> T getContext(String executionId, Class<T> clazz);

    <T> T getContextWithoutDecrypt(String executionId, Class<T> clazz);

    <T> T getContext(String executionId, Class<T> clazz, String key, T defaultValue);

    void updateActivityResult(String executionId, ActivityResult activityResult);

    void notifyInvocationFinished(ExternalTask externalTask);

    void notifyInvocationFinished(ExternalTask externalTask, ExternalTaskService externalTaskService);

    void notifyInvocationFailed(ExternalTask externalTask, ExternalTaskService externalTaskService);

    void notifyInvocationPaused(ExternalTask externalTask, ExternalTaskService externalTaskService);

    /**
     * Failure overload that also passes an error message along with the task.
     */
    void notifyInvocationFailed(ExternalTask externalTask, ExternalTaskService externalTaskService,
            String errorMessage);

    void updateActivityStatus(ExternalTask externalTask, ProcessStatus status);

    void setProgress(String executionId, int progress);

    void setStatus(String executionId, ProcessStatus status);

    void setStartTime(ExternalTask externalTask);

    List<ActivityTime> getActivityTimes(ExternalTask externalTask);
}
