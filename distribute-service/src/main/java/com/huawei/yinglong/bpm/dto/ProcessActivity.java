/*
 * Builds a view of a process activity in one of two ways. It can come from the static process
 * definition, recursing into displayable child activities, or from one historic activity instance.
 * Engine variables are then applied through updateVariables. That method fills the business map
 * from the activity result variable and, for activities that have started, may replace the status
 * with the activity status variable.
 */
package com.huawei.yinglong.bpm.dto;

import static com.huawei.yinglong.bpm.constant.BpmConstants.ACTIVITY_RESULT_VAR;
import static com.huawei.yinglong.bpm.constant.BpmConstants.ACTIVITY_STATUS_VAR;

import com.huawei.yinglong.bpm.engine.BpmnExtension;
import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.camunda.bpm.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;

/**
 * Process activity DTO
 */
@Getter
@Setter
public class ProcessActivity {
    // id
    private String id;

    // business name
    private String name;

    // Activity instance ID
    private String activityInstanceId;

    // process instance id
    private String processInstanceId;

    // Activity status
    private ProcessStatus status;

    // progress
    private int progress;

    // child activity
    private List<ProcessActivity> children;

    // Display name
    private String displayName;

    // Business parameters
    private Map business = new HashMap<>();

    // extended properties
    private Map<String, Object> extensions = new HashMap<>();

    /***
     * From static information
     * @param activity Activity Details
     * @return Process Activity
     */
    public static ProcessActivity fromRepositoryActivity(ActivityImpl activity) {
        ProcessActivity processActivity = new ProcessActivity();
        processActivity.setId(activity.getId());
        processActivity.setName(activity.getName());
        // Activities built from the definition start as NO_START, and updateVariables leaves that
        // status alone because needMergeStatus is false for it.
        processActivity.setStatus(ProcessStatus.NO_START);
        // Children are set only when the definition has sub-activities, so leaf activities keep
        // children null rather than an empty list.
        if (!activity.getActivities().isEmpty()) {
            processActivity.setChildren(transChildActivity(activity));
        }
        processActivity.setExtensions(BpmnExtension.getActivityExtensionProperties(activity.getProperties()));
        return processActivity;
    }

    /**
     * Keeps only the sub-activities that BpmnExtension marks as displayable and converts each one
     * recursively, so nested scopes become a tree.
     */
    private static List<ProcessActivity> transChildActivity(ActivityImpl activity) {
        return activity.getActivities()
                .stream()
                .filter(item -> BpmnExtension.isDisplayActivity(item.getProperties()))
                .map(ProcessActivity::fromRepositoryActivity)
                .collect(Collectors.toList());
    }

    public static ProcessActivity fromHistoryActivity(HistoricActivityInstanceEntity activity) {
        ProcessActivity processActivity = new ProcessActivity();
        processActivity.setId(activity.getActivityId());
        processActivity.setName(activity.getActivityName());
        // Status comes from the engine's activity instance state code, mapped through
        // ProcessStatus.from(int).
        processActivity.setStatus(ProcessStatus.from(activity.getActivityInstanceState()));
        processActivity.setActivityInstanceId(activity.getId());
        processActivity.setProcessInstanceId(activity.getProcessInstanceId());
        return processActivity;
    }

    public ProcessActivity updateVariables(Map<String, Object> variables) {
        // Business is replaced before the status check, so it is set even for activities that have
        // not started.
        this.business = ObjectMapperUtils.transKey(variables, Map.class,
                ACTIVITY_RESULT_VAR, Collections.emptyMap());
        if (!ProcessStatus.needMergeStatus(this.status)) {
            return this;
        }
        Map<String, Object> statusMaps = ObjectMapperUtils.transKey(variables, Map.class,
                ACTIVITY_STATUS_VAR, Collections.emptyMap());
        // Status changes only if the status map has its own activityStatus key; a value that
        // matches no ProcessStatus name, for example "DONE", becomes RUNNING.
        if (statusMaps.containsKey(ACTIVITY_STATUS_VAR)) {
            this.status = ProcessStatus.of((String) statusMaps.get(ACTIVITY_STATUS_VAR), ProcessStatus.RUNNING);
        }
        return this;
    }
}
