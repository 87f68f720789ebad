/*
 * Keeps per-execution flow state in Camunda runtime variables. The business context sits under
 * "context", status and progress are stored process-wide, and each activity's result and pause
 * flag are local variables. Step timings are kept as a JSON list under "activityTime", seeded from
 * the "conditionVar" map with one entry per enabled step, and rewritten in full on each start or
 * finish. The notify methods record an activity's outcome and then complete or fail the external
 * task.
 */
package com.huawei.yinglong.bpm.engine;

import com.huawei.smartkit.drop.util.JsonUtils;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.BpmCryptService;
import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.bpm.util.CryptUtil;
import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 面向camunda的流程上下文管理服务
 *
 */
@Component
public class CamundaContextServiceImpl implements BpmContextService {
    private static final Logger log = LoggerFactory.getLogger(CamundaContextServiceImpl.class);

    private final RuntimeService runtimeService;

    private final BpmCryptService cryptService;

    /**
     * Copies the business map through CryptUtil.deepCopyMaps without decrypting it, unlike
     * getContext, which passes the config through decryptDirectBusiness.
     */
    Map<String, Object> getParams(ProcessConfig processConfig) {
        final Map<String, Object> business = processConfig.getBusiness();
        log.info("get params with encrypt password");
        return CryptUtil.deepCopyMaps(business);
    }

    @Override
    public <T> T getContext(String executionId, Class<T> clazz) {
        // Assumes the "context" variable holds a ProcessConfig; any other type fails the cast.
        ProcessConfig processConfig = (ProcessConfig) runtimeService.getVariable(executionId, "context");
        return (T) ObjectMapperUtils.transObject(CryptUtil.decryptDirectBusiness(cryptService, processConfig), clazz,
                null);
    }

    @Override
    public <T> T getContextWithoutDecrypt(String executionId, Class<T> clazz) {
        ProcessConfig processConfig = (ProcessConfig) runtimeService.getVariable(executionId, "context");
        return (T) ObjectMapperUtils.transObject(getParams(processConfig), clazz, null);
    }

    @Override
    public <T> T getContext(String executionId, Class<T> clazz, String key, T defaultVal) {
        return (T) ObjectMapperUtils.transObject(runtimeService.getVariable(executionId, key), clazz, defaultVal);
    }

    @Override
    public void updateActivityResult(String executionId, ActivityResult result) {
        runtimeService.setVariableLocal(executionId, "activityResult", result);
    }

    @Override
    @Deprecated
    public void notifyInvocationFinished(ExternalTask task) {
        // Writes a process-wide status only and leaves the external task uncompleted.
        runtimeService.setVariable(task.getExecutionId(), "status", ProcessStatus.FINISHED);
    }

    @Override
    public void notifyInvocationFinished(ExternalTask task, ExternalTaskService externalTaskService) {
        // The status, and through it the finish time, is recorded before complete hands the
        // execution back to the engine.
        updateActivityStatus(task, ProcessStatus.SUCCEED);
        externalTaskService.complete(task);
    }

    /**
     * 获取节点耗时情况
     *
     * @param task 外部任务
     * @return 各节点耗时情况
     */
    @Override
    public List<ActivityTime> getActivityTimes(ExternalTask task) {
        Object activityTimes = runtimeService.getVariable(task.getExecutionId(), "activityTime");
        // Once any start or finish has been saved, the stored JSON list is used as it stands.
        if (Objects.nonNull(activityTimes)) {
            return JsonUtils.toList(activityTimes.toString(), ActivityTime.class);
        }
        Object conditionVar = runtimeService.getVariable(task.getExecutionId(), "conditionVar");
        // Nothing is written here; the derived list is saved only when updateActivityTime runs.
        return getActivityTimeList(conditionVar);
    }

    List<ActivityTime> getActivityTimeList(Object conditionVar) {
        if (Objects.isNull(conditionVar)) {
            return Collections.emptyList();
        }
        Map<String, Boolean> conditionMaps = JsonUtils.toMap(JsonUtils.toJson(conditionVar), String.class, Boolean.class);
        // Builds one empty ActivityTime per step whose id maps to true, in enum declaration order.
        // Steps missing from the map or set to false are left out, so canStart never checks them.
        // Example: {"startHiCloudVmDeploy": true, "queryHiCloudProgress": false} gives a single
        // entry for START_HICOUD.
        return Arrays.stream(Activity.values())
                .filter(activity -> MapUtils.emptyIfNull(conditionMaps).getOrDefault(activity.getId(), false))
                .map(ActivityTime::new)
                .collect(Collectors.toList());
    }

    @Override
    public void notifyInvocationFailed(ExternalTask task, ExternalTaskService externalTaskService) {
        // Fills the localized "task.common.failed" message with the execution and activity ids.
        notifyInvocationFailed(task, externalTaskService, ResourceUtils.getString("task.common.failed",
                new Object[]{task.getExecutionId(), task.getActivityId()}));
    }

    @Override
    public void notifyInvocationPaused(ExternalTask task, ExternalTaskService externalTaskService) {
        log.error("Activity: {} execute pause, id: {}", task.getActivityId(), task.getActivityInstanceId());
        updateActivityStatus(task, ProcessStatus.PAUSE);
        // Reports the pause as a failure with 0 retries and no retry timeout, so the engine does
        // not fetch the task again by itself.
        externalTaskService.handleFailure(task.getId(),
                ResourceUtils.getString("task.common.paused", new Object[]{task.getExecutionId(), task.getActivityId()}),
                "", 0, 0L);
    }

    @Override
    public void notifyInvocationFailed(ExternalTask task, ExternalTaskService externalTaskService, String errMsg) {
        log.error("Activity: {} execute failed, err msg: {}, id: {}",
                task.getActivityId(), errMsg, task.getActivityInstanceId());
        updateActivityStatus(task, ProcessStatus.FAILED);
        // The end time, in epoch milliseconds, is stored process-wide only on failure; the pause
        // path does not set it.
        runtimeService.setVariable(task.getExecutionId(), "endTime", System.currentTimeMillis());
        externalTaskService.handleFailure(task.getId(), errMsg, "", 0, 0L);
    }

    @Override
    public void updateActivityStatus(ExternalTask task, ProcessStatus status) {
        // Ending statuses also stamp the step's finish time, which lets steps in later groups pass
        // canStart.
        if (status.isEnd()) {
            setFinishTime(task);
        }
        ActivityResult result = ActivityResult.builder().activityStatus(status).build();
        runtimeService.setVariableLocal(task.getExecutionId(), "activityStatus", result);
        // Both variables are local to the task's execution; pause is true only for PAUSE, so any
        // other status clears it.
        runtimeService.setVariableLocal(task.getExecutionId(), "pause", status == ProcessStatus.PAUSE);
    }

    @Override
    public void setProgress(String executionId, int progress) {
        runtimeService.setVariable(executionId, "progress", progress);
    }

    @Override
    public void setStatus(String executionId, ProcessStatus status) {
        runtimeService.setVariable(executionId, "status", status);
    }

    /**
     * 设置节点开始时间
     *
     * @param task 外部任务
     */
    @Override
    public void setStartTime(ExternalTask task) {
        // Activity ids that match no step are ignored, so no timing is kept for them.
        Activity.of(task.getActivityId()).ifPresent(activity -> updateActivityTime(activity, task, true));
    }

    private void setFinishTime(ExternalTask task) {
        Activity.of(task.getActivityId()).ifPresent(activity -> updateActivityTime(activity, task, false));
    }

    private void updateActivityTime(Activity activity, ExternalTask task, boolean isStart) {
        log.info("Update Activity {} {} time", activity, isStart ? "start" : "finish");
        // Read-modify-write of the whole list: the matching entry gets the current time. The full
        // list, even if unchanged, is then saved back as JSON, which also persists a list first
        // derived from conditionVar.
        List<ActivityTime> activityTimes = getActivityTimes(task);
        activityTimes.stream()
                .filter(activityTime -> activity.equals(activityTime.getActivity()))
                .findFirst()
                .ifPresent(activityTime -> activityTime.update(isStart));
        runtimeService.setVariable(task.getExecutionId(), "activityTime", JsonUtils.toJson(activityTimes));
    }

    public CamundaContextServiceImpl(RuntimeService runtimeService,
                                     BpmCryptService cryptService) {
        this.runtimeService = runtimeService;
        this.cryptService = cryptService;
    }
}
