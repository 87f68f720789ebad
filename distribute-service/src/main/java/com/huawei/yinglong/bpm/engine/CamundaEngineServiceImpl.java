/*
 * Implements the BPM engine service on top of Camunda: it starts, deletes, suspends and marks
 * process instances read-only, and builds ProcessInstanceDto and ProcessActivity views from
 * Camunda runtime and history data. An instance view combines the historic process instance with
 * its historic variables, a read-only flag kept as an annotation on the instance's "Create"
 * operation log entry, a weighted progress figure and incident messages. An activity tree starts
 * from the static process definition. Its multi-instance bodies are then replaced by their
 * historic runs, and nodes take status and business data from history. Parent statuses are merged
 * bottom-up and the tree is pruned by the conditionVar process variable. Business data in the
 * "context" variable is encrypted on write and decrypted on read, and instance deletion and
 * historic instance listing share VARIABLE_TASK_LOCK.
 */
package com.huawei.yinglong.bpm.engine;

import com.huawei.encryptbase.exception.ProcessEncryptException;
import com.huawei.yinglong.bpm.BpmCryptService;
import com.huawei.yinglong.bpm.BpmEngineService;
import com.huawei.yinglong.bpm.constant.BpmConstants;
import com.huawei.yinglong.bpm.dto.OperateCmd;
import com.huawei.yinglong.bpm.dto.ProcessActivity;
import com.huawei.yinglong.bpm.dto.ProcessActivityQueryDto;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessInstanceDto;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.bpm.exception.ActiveDelegateException;
import com.huawei.yinglong.bpm.util.CryptUtil;
import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.ExternalTaskService;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.externaltask.ExternalTask;
import org.camunda.bpm.engine.history.HistoricActivityInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.history.UserOperationLogEntry;
import org.camunda.bpm.engine.impl.persistence.entity.HistoricActivityInstanceEntity;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.runtime.Incident;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Camunda流程参数获取类
 *
 */

@Service
public class CamundaEngineServiceImpl implements BpmEngineService {

    /**
     * 日志信息
     */
    private static final Logger log = LoggerFactory.getLogger(CamundaEngineServiceImpl.class);

    /**
     * camunda变量操作锁
     */
    public static final Object VARIABLE_TASK_LOCK = new Object();

    /**
     * Suffix Camunda appends to the id of the scope wrapping a multi-instance activity; stripping
     * it gives the id of the inner activity whose runs appear in history.
     */
    private static final String MULTI_INSTANCE_BODY = "#multiInstanceBody";

    private final ProcessEngine processEngine;

    private final RuntimeService runtimeService;

    private final HistoryService historyService;

    private final ExternalTaskService externalTaskService;

    /**
     * Passed to CryptUtil to encrypt the business map before it is stored in the context variable
     * and to decrypt it when instances are read back.
     */
    private final BpmCryptService cryptService;

    @Override
    public String createProcessInstance(String processDefineKey) {
        // Starts the latest deployed version for the key and returns the new instance id, which
        // the other methods take as instanceId.
        ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processDefineKey);
        return processInstance.getId();
    }

    @Override
    public void deleteProcessInstance(List<String> instanceIds) {
        // Only instances whose status is not FINISHED still hold a runtime context variable to
        // remove. queryProcessInstance throws ActiveDelegateException for an unknown id, so one
        // bad id aborts the whole call before anything is deleted.
        List<String> runningInstanceIds = instanceIds.stream()
                .filter(this::isInstanceNotFinished)
                .collect(Collectors.toList());
        // Variable removal, runtime deletion and history deletion run under the same lock that
        // queryAllProcessInstance holds while listing historic instances, so a listing cannot
        // interleave with these three steps.
        synchronized (VARIABLE_TASK_LOCK) {
            runningInstanceIds.forEach(instanceId ->
                    runtimeService.removeVariable(instanceId, "context"));
            // Deletes every given id, finished ones included, ignoring ids with no runtime
            // instance and using "0" as the delete reason; the historic records are removed right
            // after.
            runtimeService.deleteProcessInstancesIfExists(instanceIds,
                    "0", false, false, false);
            processEngine.getHistoryService().deleteHistoricProcessInstances(instanceIds);
        }
    }

    /**
     * Status is taken from the full instance view, so each check also loads variables, progress
     * and incidents for that instance.
     */
    private boolean isInstanceNotFinished(String instanceId) {
        return queryProcessInstance(instanceId).getStatus() != ProcessStatus.FINISHED;
    }

    /**
     * 将指定流程定义下的流程实例置为只读，未结束的实例先挂起并置为失败
     *
     * @param processDefinitionKeys 流程定义key列表
     */
    @Override
    public void changeProcessInstanceReadOnly(List<String> processDefinitionKeys) {
        // queryAllProcessInstance already drops instances whose context has no business data, so
        // those are neither suspended nor marked read-only here.
        List<ProcessInstanceDto> processInstances = processDefinitionKeys.stream()
                .map(this::queryAllProcessInstance)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // First pass: RUNNING or PAUSE instances are suspended and their status variable is set to
        // FAILED; a failure on one instance is logged and the loop continues with the next.
        processInstances.stream()
                .filter(this::isNotFinishedProcessInstance)
                .forEach(instance -> {
                    try {
                        runtimeService.suspendProcessInstanceById(instance.getId());
                        runtimeService.setVariable(instance.getId(), "status", ProcessStatus.FAILED);
                    } catch (Exception e) {
                        log.warn("Update instance {} to readonly failed.", instance.getId());
                    }
                });
        // Second pass marks every collected instance as read-only, finished ones included; the
        // statuses used in the first pass were read before any suspension.
        processInstances
                .forEach(instance -> {
                    try {
                        setProcessInstanceReadOnly(instance.getId());
                    } catch (Exception e) {
                        log.warn("Update instance {} to readonly failed.", instance.getId());
                    }
                });
    }

    /**
     * Only RUNNING and PAUSE count as unfinished here; FAILED and other statuses are left as they
     * are.
     */
    private boolean isNotFinishedProcessInstance(ProcessInstanceDto instance) {
        return ProcessStatus.RUNNING.equals(instance.getStatus())
                || ProcessStatus.PAUSE.equals(instance.getStatus());
    }

    private void setProcessInstanceReadOnly(String instanceId) {
        // The read-only flag lives as the annotation "readonly" on the instance's "Create" user
        // operation log entry; with no such entry nothing is written. singleResult expects at most
        // one matching entry.
        UserOperationLogEntry userOperationLogEntry = historyService.createUserOperationLogQuery()
                .processInstanceId(instanceId)
                .operationType("Create")
                .singleResult();
        if (userOperationLogEntry != null) {
            historyService.setAnnotationForOperationLogById(userOperationLogEntry.getOperationId(), "readonly");
        }
    }

    private boolean isProcessInstanceReadOnly(String instanceId) {
        UserOperationLogEntry userOperationLogEntry = historyService.createUserOperationLogQuery()
                .processInstanceId(instanceId)
                .operationType("Create")
                .singleResult();
        // A missing log entry reads as not read-only.
        String annotation = userOperationLogEntry == null
                ? ""
                : userOperationLogEntry.getAnnotation();
        return "readonly".equals(annotation);
    }

    @Override
    public void startProcessInstance(String instanceId) {
        // The instance is expected to wait at exactly one active user task; completing it lets the
        // flow continue past that wait.
        Task task = processEngine.getTaskService().createTaskQuery()
                .processInstanceId(instanceId)
                .active()
                .singleResult();
        processEngine.getTaskService().complete(task.getId());
    }

    /**
     * 设置流程实例上下文
     *
     * @param instanceId    流程实例ID
     * @param processConfig 业务信息等流程配置
     */
    @Override
    public void setProcessInstanceContext(String instanceId, ProcessConfig processConfig) {
        // The business map goes through CryptUtil.encryptUpdateBusiness before the whole config is
        // stored as the context variable; buildProcessInstance applies the matching decryption on
        // read.
        CryptUtil.encryptUpdateBusiness(cryptService, processConfig);
        runtimeService.setVariable(instanceId, "context", processConfig);
    }

    /**
     * 查询流程实例信息，查询历史实例时加锁
     *
     * @param processDefinitionKey 流程定义key
     * @return 流程实例信息列表
     */
    @Override
    public List<ProcessInstanceDto> queryAllProcessInstance(String processDefinitionKey) {
        // Only the history query runs under VARIABLE_TASK_LOCK; building each DTO issues further
        // queries outside the lock.
        List<HistoricProcessInstance> hisProcessInstance;
        synchronized (VARIABLE_TASK_LOCK) {
            hisProcessInstance = queryHistoricProcessInstances(processDefinitionKey);
        }
        // Instances that fail to build are logged and dropped, as are those without a non-empty
        // business map, so the result can be shorter than the history list.
        return hisProcessInstance.stream()
                .map((instance) -> {
                    try {
                        return buildProcessInstance(instance);
                    } catch (ActiveDelegateException | ProcessEncryptException e) {
                        log.error("query process install failed.", e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .filter(this::checkProcessConfigBusinessValid)
                .collect(Collectors.toList());
    }

    /**
     * Keeps a DTO only when its process config is a ProcessConfig whose business map is non-null
     * and non-empty; buildProcessInstance turns a null business into an empty map, which this
     * check then rejects.
     */
    boolean checkProcessConfigBusinessValid(ProcessInstanceDto processInstanceDto) {
        return Optional.ofNullable(processInstanceDto.getProcessConfig())
                .filter(ProcessConfig.class::isInstance)
                .map(ProcessConfig.class::cast)
                .map(ProcessConfig::getBusiness)
                .filter(MapUtils::isNotEmpty)
                .isPresent();
    }

    private List<HistoricProcessInstance> queryHistoricProcessInstances(String processDefinitionKey) {
        // A null or empty key lists instances of all definitions; both branches sort by start
        // time, newest first.
        if (StringUtils.isEmpty(processDefinitionKey)) {
            return processEngine.getHistoryService().createHistoricProcessInstanceQuery().orderByProcessInstanceStartTime()
                    .desc().list();
        }
        return processEngine.getHistoryService().createHistoricProcessInstanceQuery().processDefinitionKey(processDefinitionKey)
                .orderByProcessInstanceStartTime()
                .desc().list();
    }

    @Override
    public boolean canStartProcessInstance(String processInstanceId) {
        // Instances whose type is in ALLOW_PARALLEL_PROCESS_DEFINITION_KEYS are ignored, so a
        // start is allowed when no other listed instance is RUNNING.
        return queryAllProcessInstance(null).stream()
                .filter(instanceDto-> !BpmConstants.ALLOW_PARALLEL_PROCESS_DEFINITION_KEYS.contains(instanceDto.getType()))
                .noneMatch(instanceDto -> instanceDto.getStatus().equals(ProcessStatus.RUNNING));
    }

    @Override
    public boolean canStartProcessInstanceWithNoParallel() {
        // Any RUNNING instance of any type blocks a new start. Both start checks only see
        // instances that pass the business-map filter of queryAllProcessInstance.
        return queryAllProcessInstance(null).stream()
                .noneMatch(instanceDto -> instanceDto.getStatus().equals(ProcessStatus.RUNNING));
    }

    /**
     * 查询流程实例信息
     *
     * @param processInstanceId 流程实例ID
     * @return 流程实例信息
     */
    @Override
    public ProcessInstanceDto queryProcessInstance(String processInstanceId) {
        // Uses history so finished instances are found too; an unknown id is logged and raises
        // ActiveDelegateException with code -1.
        HistoricProcessInstance hisProcessInstance = processEngine.getHistoryService().createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();
        if (hisProcessInstance == null) {
            log.warn("process instance id: {} not exist.", processInstanceId);
            throw new ActiveDelegateException(-1, ResourceUtils.getString("request.param.invalid"), "");
        }
        return buildProcessInstance(hisProcessInstance);
    }

    private ProcessInstanceDto buildProcessInstance(HistoricProcessInstance hisProcessInstance) {
        // Variables come from history, so the pause flag and context are available for finished
        // instances as well.
        Map<String, Object> variableInstances = queryProcessInstanceDynamicInfo(hisProcessInstance.getId());
        boolean readOnly = isProcessInstanceReadOnly(hisProcessInstance.getId());
        ProcessInstanceDto processInstanceDto = ProcessInstanceDto.from(hisProcessInstance)
                .updateVariable(variableInstances)
                .updateReadOnly(readOnly)
                .updateProgress(calculateProgress(hisProcessInstance.getId()));

        // Status to apply when an incident stops a running instance: PAUSE when the merged pause
        // variable is true, otherwise FAILED. Example: pause=true plus an incident with no running
        // activity turns RUNNING into PAUSE.
        ProcessStatus processStatus = Optional.ofNullable(variableInstances.get("pause"))
                .filter(Boolean.class::isInstance)
                .map(Boolean.class::cast)
                .orElse(false)
                ? ProcessStatus.PAUSE
                : ProcessStatus.FAILED;
        queryAndSetIncidentErrMsg(processInstanceDto, processStatus);
        // Business data stored via setProcessInstanceContext is decrypted here; a null business
        // becomes an empty map so callers never see null.
        if (processInstanceDto.getProcessConfig() instanceof ProcessConfig) {
            ProcessConfig processConfig = (ProcessConfig) processInstanceDto.getProcessConfig();
            if (processConfig.getBusiness() == null) {
                processConfig.setBusiness(Collections.emptyMap());
            } else {
                CryptUtil.decryptUpdateBusiness(cryptService, processConfig);
            }
        }
        return processInstanceDto;
    }

    private void queryAndSetIncidentErrMsg(ProcessInstanceDto processInstanceDto, ProcessStatus incidentStatus) {
        // An incident only changes the DTO when no activity in the displayed structure tree is
        // RUNNING.
        List<Incident> incidents = runtimeService.createIncidentQuery()
                .processInstanceId(processInstanceDto.getId()).list();
        boolean isRunning = queryProcessStructure(processInstanceDto.getId())
                .stream()
                .anyMatch(active -> active.getStatus() == ProcessStatus.RUNNING);
        // All incident messages are joined with the platform line separator, e.g. incidents "a"
        // and "b" give "a", a line separator, then "b"; no incidents give an empty string, which
        // leaves the DTO untouched.
        String errMsg = incidents.stream().map(Incident::getIncidentMessage)
                .collect(Collectors.joining(System.lineSeparator()));

        if (!isRunning && !StringUtils.isEmpty(errMsg)) {
            // Only a RUNNING status is overwritten; other statuses keep their value while still
            // receiving the error message.
            if (processInstanceDto.getStatus() == ProcessStatus.RUNNING) {
                processInstanceDto.setStatus(incidentStatus);
            }
            processInstanceDto.setErrMsg(errMsg);
        }
    }

    /**
     * 计算进度百分比
     *
     * @param processInstanceId 流程实例ID
     * @return 进度百分比，范围0-100
     */
    @Override
    public int calculateProgress(String processInstanceId) {
        // Progress is the share of estimated duration covered by executed service tasks. Example:
        // weights 10 and 30, the first with 2 historic instances of which 1 ended (10*1/2 = 5) and
        // the second never started (0), gives 5*100/40 = 12.5, truncated to 12.
        List<ActivityImpl> activities = queryActivityStaticInfo(processInstanceId);
        Map<String, Object> processVariables = queryProcessInstanceDynamicInfo(processInstanceId);
        // Flattens each top-level displayed activity together with its nested activities, so tasks
        // inside subprocesses count too.
        List<ActivityImpl> allActivities = activities.stream().map(this::flatActivitiesFromTree)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Only service tasks count, and one hidden through conditionVar is left out of both the
        // total and the executed weight.
        List<ActivityImpl> serviceTaskActivities = allActivities.stream()
                .filter(activity -> BpmnExtension.isServiceTaskActivity(activity.getProperties()))
                .filter(activity -> isDisplayActivity(activity.getActivityId(), processVariables))
                .collect(Collectors.toList());
        int totalWeight = serviceTaskActivities.stream()
                .mapToInt(activity -> BpmnExtension.getEstimatedDuration(activity.getProperties()))
                .sum();
        List<HistoricActivityInstance> historicActivityInstances = processEngine.getHistoryService()
                .createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId)
                .list();
        // Each task contributes its weight times the fraction of its historic instances that have
        // ended.
        double executedWeight = serviceTaskActivities.stream()
                .mapToDouble(activity -> calculateExecutedActivityWeight(activity, historicActivityInstances))
                .sum();
        return (int) (executedWeight * 100 / totalWeight);
    }

    private List<ActivityImpl> flatActivitiesFromTree(ActivityImpl activity) {
        List<ActivityImpl> activities = new ArrayList<>();
        flatActivity(activity, activities);
        return activities;
    }

    private void flatActivity(ActivityImpl activity, List<ActivityImpl> activities) {
        // Pre-order, depth-first: a parent is added before its descendants.
        activities.add(activity);
        if (!CollectionUtils.isEmpty(activity.getActivities())) {
            activity.getActivities().forEach(item -> flatActivity(item, activities));
        }
    }


    private double calculateExecutedActivityWeight(ActivityImpl activity,
                                                   List<HistoricActivityInstance> historicActivityInstances) {
        // Each run of a task is a separate historic instance, so partial completion yields a
        // fractional weight, e.g. weight 20 with 3 of 4 instances ended gives 15.0.
        int weight = BpmnExtension.getEstimatedDuration(activity.getProperties());
        List<HistoricActivityInstance> currentHisInstances = historicActivityInstances.stream()
                .filter(hisInstance -> Objects.equals(hisInstance.getActivityId(), activity.getActivityId()))
                .collect(Collectors.toList());
        // No history means the task never started and contributes nothing.
        if (CollectionUtils.isEmpty(currentHisInstances)) {
            return 0.0;
        }
        long executedCount = currentHisInstances.stream()
                .filter(hisInstance -> hisInstance.getEndTime() != null)
                .count();
        return weight * executedCount * 1.0 / currentHisInstances.size();
    }

    private String getProcessDefinitionId(String processInstanceId) {
        // Running instances are looked up first; ended ones exist only in history, which is the
        // fallback, and an id found in neither raises ActiveDelegateException.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
        if (processInstance != null) {
            return processInstance.getProcessDefinitionId();
        }

        HistoricProcessInstance historicProcessInstance = processEngine.getHistoryService()
                .createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId)
                .singleResult();
        if (historicProcessInstance == null) {
            log.warn("process instance id: {} not exist.", processInstanceId);
            throw new ActiveDelegateException(-1, ResourceUtils.getString("request.param.invalid"), "");
        }
        return historicProcessInstance.getProcessDefinitionId();
    }

    private List<ActivityImpl> queryActivityStaticInfo(String processInstanceId) {
        String processDefinitionId = getProcessDefinitionId(processInstanceId);
        // The cast to ProcessDefinitionEntity exposes the parsed activity tree; only top-level
        // activities passing BpmnExtension.isDisplayActivity are returned, with their children
        // still nested.
        ProcessDefinitionEntity processDefineIns = (ProcessDefinitionEntity) processEngine.getRepositoryService()
                .getProcessDefinition(processDefinitionId);
        return processDefineIns.getActivities().stream()
                .filter(activity -> BpmnExtension.isDisplayActivity(activity.getProperties()))
                .collect(Collectors.toList());
    }

    @Override
    public ProcessActivity querySingleActivityByInstanceId(String activityInstanceId) {
        HistoricActivityInstance activityInstance = processEngine.getHistoryService()
                .createHistoricActivityInstanceQuery()
                .activityInstanceId(activityInstanceId)
                .singleResult();
        if (activityInstance == null) {
            log.warn("activity: {} not exist.", activityInstanceId);
            throw new ActiveDelegateException(-1, ResourceUtils.getString("request.param.invalid"), "");
        }
        // The activity's own variables are loaded by activity instance id; its children are the
        // historic instances whose parent is this activity instance.
        ProcessActivity activity = ProcessActivity.fromHistoryActivity((HistoricActivityInstanceEntity) activityInstance)
                .updateVariables(queryProcessActivityDynamicInfo(activityInstance.getId()));
        List<ProcessActivity> childActivities =
                queryChildActivityByInstanceId(activityInstance.getProcessInstanceId(), activityInstanceId);
        // When children exist, the activity's status is replaced by the merged child status.
        if (childActivities != null && !childActivities.isEmpty()) {
            activity.setChildren(childActivities);
            activity.setStatus(mergeStatus(childActivities));
        }
        return activity;
    }

    @Override
    public void retryProcessActivity(ProcessActivity activity) {
        retryProcessActivity(activity, null);
    }

    @Override
    public void retryProcessActivity(ProcessActivity activity, OperateCmd operateCmd) {
        // A leaf is retried directly; for a parent only the first child in list order that is
        // FAILED or PAUSE is retried, and nothing happens if none qualifies.
        if (activity.getChildren() == null || activity.getChildren().isEmpty()) {
            retryActivity(activity, operateCmd);
            return;
        }
        activity.getChildren().stream().filter(this::checkActivityCanBeRetry)
                .findFirst()
                .ifPresent(childActivity -> retryActivity(childActivity, operateCmd));
    }

    private boolean checkActivityCanBeRetry(ProcessActivity item) {
        return ProcessStatus.FAILED.equals(item.getStatus()) || ProcessStatus.PAUSE.equals(item.getStatus());
    }

    private void retryActivity(ProcessActivity activity, OperateCmd operateCmd) {
        log.info("begin to retry activity: {}", activity.getActivityInstanceId());
        // Resolves the activity id and execution id needed to find the external task; an unknown
        // activity instance is logged and ignored.
        HistoricActivityInstance activityInstance = processEngine.getHistoryService().createHistoricActivityInstanceQuery()
                .activityInstanceId(activity.getActivityInstanceId()).singleResult();
        if (activityInstance == null) {
            log.warn("retry activity instance is null.");
            return;
        }
        // singleResult expects one external task for this activity and execution.
        ExternalTask task = externalTaskService.createExternalTaskQuery()
                .activityId(activityInstance.getActivityId())
                .executionId(activityInstance.getExecutionId())
                .singleResult();

        // Without a command, the retry is recorded on the execution as a variable named after the
        // activity instance id with value "retry".
        if (operateCmd == null) {
            runtimeService.setVariable(activityInstance.getExecutionId(),
                    activity.getActivityInstanceId(), "retry");
        }
        // The message is delivered before the retries are reset; setting retries to 1 makes an
        // external task whose retries had run out available to workers again.
        sendTaskMessageEvent(task.getExecutionId(), operateCmd);
        externalTaskService.setRetries(task.getId(), 1);
    }

    /**
     * 发送任务消息事件
     *
     * @param executionId 执行任务ID
     * @param operateCmd 操作命令
     */
    private void sendTaskMessageEvent(String executionId, OperateCmd operateCmd) {
        // Does nothing for a null command; otherwise the command name is used as the message name
        // and the command itself is passed to the execution as the operateCmd variable.
        if (operateCmd != null) {
            log.info("begin to send message: {}", operateCmd);
            Map<String, Object> variables = new HashMap<>();
            variables.put("operateCmd", operateCmd);
            runtimeService.messageEventReceived(operateCmd.getCmd(), executionId, variables);
        }
    }

    private List<ProcessActivity> queryActivityById(String processInstanceId, String activityId) {
        // Returns every historic instance of the activity id, such as each run of a multi-instance
        // task.
        List<HistoricActivityInstance> historicActivityInstances = processEngine.getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId)
                .activityId(activityId)
                .list();
        return transProcessActivity(historicActivityInstances);
    }

    public List<ProcessActivity> queryChildActivityByInstanceId(String processInstanceId, String activityInstanceId) {
        // Loads all historic activity instances of the process in occurrence order and filters by
        // parent in memory, so children keep that order.
        List<HistoricActivityInstance> activityInstances = processEngine.getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId)
                .orderPartiallyByOccurrence()
                .asc()
                .list()
                .stream()
                .filter(activityInstance -> activityInstance.getParentActivityInstanceId().equals(activityInstanceId))
                .collect(Collectors.toList());
        return transProcessActivity(activityInstances);
    }

    public ProcessActivity querySingleActivityDetail(ProcessActivityQueryDto condition) {
        // An activity id takes precedence over an activity instance id; with an activity id the
        // first historic instance is returned, and get(0) throws when there is none.
        if (condition.getActivityId() != null) {
            return queryActivityById(condition.getInstanceId(), condition.getActivityId()).get(0);
        }
        return querySingleActivityByInstanceId(condition.getActivityInstanceId());
    }

    /**
     * 查询流程静态、配置信息
     *
     * @param processInstanceId 流程实例ID
     * @return Camunda活动配置
     */
    public List<ProcessActivity> queryProcessStructure(String processInstanceId) {
        // Builds the tree from the definition, then applies history in a fixed order:
        // multi-instance bodies are expanded first because expansion creates the child nodes that
        // the update then fills, statuses are merged only after leaves are updated, and filtering
        // comes last.
        List<ActivityImpl> activities = queryActivityStaticInfo(processInstanceId);
        List<ProcessActivity> processActivities = activities.stream()
                .map(ProcessActivity::fromRepositoryActivity)
                .collect(Collectors.toList());
        // Historic activity views are loaded once and shared by every step below.
        List<ProcessActivity> hisActivities = getExecutedProcessActivities(processInstanceId);
        processActivities.forEach(activity -> processOneMultiInstance(activity, hisActivities));
        processActivities.forEach(activity -> updateOneActivityInstance(activity, hisActivities));
        processActivities.forEach(this::refreshProcessStatus);
        return filterActivityByVariables(processInstanceId, processActivities);
    }

    private void refreshProcessStatus(ProcessActivity activity) {
        // Post-order: children are refreshed first, so a parent merges already-merged child
        // statuses; leaves keep their own status.
        if (activity.getChildren() == null || activity.getChildren().isEmpty()) {
            return;
        }
        activity.getChildren().forEach(this::refreshProcessStatus);
        activity.setStatus(mergeStatus(activity.getChildren()));
    }

    private ProcessStatus mergeStatus(List<ProcessActivity> childActivities) {
        // Precedence is RUNNING, FAILED, PAUSE, NO_START, then SUCCEED. Example: children SUCCEED,
        // FAILED and NO_START merge to FAILED; an empty list merges to SUCCEED.
        List<ProcessStatus> allStatus = childActivities.stream()
                .map(ProcessActivity::getStatus)
                .collect(Collectors.toList());
        if (allStatus.contains(ProcessStatus.RUNNING)) {
            return ProcessStatus.RUNNING;
        }
        if (allStatus.contains(ProcessStatus.FAILED)) {
            return ProcessStatus.FAILED;
        }
        if (allStatus.contains(ProcessStatus.PAUSE)) {
            return ProcessStatus.PAUSE;
        }
        if (allStatus.contains(ProcessStatus.NO_START)) {
            return ProcessStatus.NO_START;
        }
        return ProcessStatus.SUCCEED;
    }

    private void processOneMultiInstance(ProcessActivity activity, List<ProcessActivity> historyInstances) {
        if (activity.getChildren() == null || activity.getChildren().isEmpty()) {
            return;
        }
        // Nested bodies are expanded before their enclosing node.
        activity.getChildren().forEach(item -> processOneMultiInstance(item, historyInstances));
        if (!activity.getId().contains(MULTI_INSTANCE_BODY)) {
            return;
        }
        // A body with id X#multiInstanceBody is replaced by all historic instances of X, and each
        // of them takes the children of the body's first static child, so every run shows the same
        // inner structure; these history objects are shared with the later update step.
        List<ProcessActivity> activities = historyInstances.stream()
                .filter(instance -> instance.getId()
                        .equals(activity.getId().replace(MULTI_INSTANCE_BODY, "")))
                .peek(item -> item.setChildren(activity.getChildren().get(0).getChildren()))
                .collect(Collectors.toList());
        activity.setChildren(activities);
    }

    private void updateOneActivityInstance(ProcessActivity activity, List<ProcessActivity> historyInstances) {
        if (activity.getChildren() != null && !activity.getChildren().isEmpty()) {
            // Children are updated before the node itself.
            activity.getChildren().forEach(item -> updateOneActivityInstance(item, historyInstances));
        }
        Optional<ProcessActivity> destActivity = Optional.empty();
        // Matching by activity instance id tells runs of a multi-instance activity apart; when the
        // node has none or no match exists, the first history entry with the same activity id is
        // used, and with no match at all the node keeps its static data.
        if (StringUtils.isNoneEmpty(activity.getActivityInstanceId())) {
            destActivity = historyInstances.stream()
                    .filter(historyInstance -> historyInstance.getActivityInstanceId().equals(activity.getActivityInstanceId()))
                    .findFirst();
        }
        if (!destActivity.isPresent()) {
            destActivity = historyInstances.stream()
                    .filter(historyInstance -> historyInstance.getId().equals(activity.getId()))
                    .findFirst();
        }
        destActivity.ifPresent(item -> updateActivityData(activity, item));
    }

    private void updateActivityData(ProcessActivity activity, ProcessActivity destActivity) {
        // Copies only instance id, status and business from history; the node's children stay
        // unchanged.
        activity.setActivityInstanceId(destActivity.getActivityInstanceId());
        activity.setStatus(destActivity.getStatus());
        activity.setBusiness(destActivity.getBusiness());
    }

    private List<ProcessActivity> filterActivityByVariables(String processInstanceId,
                                                            List<ProcessActivity> processActivities) {
        // The conditionVar map inside the process variables decides which activities are shown.
        Map<String, Object> processVariables = queryProcessInstanceDynamicInfo(processInstanceId);
        return processActivities.stream().map(activity -> filterOneActivity(activity, processVariables))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<ProcessActivity> filterOneActivity(ProcessActivity activity,
                                                        Map<String, Object> processVariables) {
        // A hidden node is dropped with its whole subtree; a visible node has its children
        // filtered recursively.
        if (!isDisplayActivity(activity, processVariables)) {
            return Optional.empty();
        }
        if (activity.getChildren() != null) {
            activity.setChildren(activity.getChildren().stream()
                    .map(item -> filterOneActivity(item, processVariables))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList()));
        }
        return Optional.of(activity);
    }

    private boolean isDisplayActivity(ProcessActivity activity, Map<String, Object> processVariables) {
        // A node whose children list is null is hidden whatever conditionVar says; otherwise the
        // node id is looked up in conditionVar with true passed as the default.
        if (activity.getChildren() == null) {
            return false;
        }
        Map conditionObj = ObjectMapperUtils.transKey(processVariables, Map.class, "conditionVar", null);
        return ObjectMapperUtils.transKey(conditionObj, Boolean.class,
                activity.getId(), true);
    }

    /**
     * Same conditionVar lookup by activity id but without the children check; calculateProgress
     * uses it for static activities.
     */
    private boolean isDisplayActivity(String activityId, Map<String, Object> processVariables) {
        Map conditionObj = ObjectMapperUtils.transKey(processVariables, Map.class, "conditionVar", null);
        return ObjectMapperUtils.transKey(conditionObj, Boolean.class,
                activityId, true);
    }

    private Optional<ActivityImpl> findTargetActivity(String processInstanceId, String targetId) {
        // Searches each top-level displayed activity depth-first and returns the first match;
        // activities under a non-displayed top-level activity are never found.
        List<ActivityImpl> allActivities = queryActivityStaticInfo(processInstanceId);
        for (ActivityImpl activity : allActivities) {
            Optional<ActivityImpl> target = findTarget(activity, targetId);
            if (target.isPresent()) {
                return target;
            }
        }
        return Optional.empty();
    }

    private Optional<ActivityImpl> findTarget(ActivityImpl activity, String targetId) {
        // Pre-order search: the node is checked before its nested activities.
        if (targetId.equals(activity.getId())) {
            return Optional.of(activity);
        }
        if (activity.getActivities() != null) {
            for (ActivityImpl item : activity.getActivities()) {
                Optional<ActivityImpl> target = findTarget(item, targetId);
                if (target.isPresent()) {
                    return target;
                }
            }
        }
        return Optional.empty();
    }

    public boolean checkActivityExecutedCondition(org.camunda.bpm.client.task.ExternalTask task) {
        // Allows execution unless a condition says otherwise: a missing activity, no extensions or
        // an empty condition extension all return true.
        Optional<ActivityImpl> activityImpl = findTargetActivity(task.getProcessInstanceId(), task.getActivityId());
        if (!activityImpl.isPresent()) {
            return true;
        }
        ProcessActivity activity = ProcessActivity.fromRepositoryActivity(activityImpl.get());
        if (activity.getExtensions() == null) {
            return true;
        }
        // The condition extension names a variable whose string value decides whether the task
        // runs.
        String condition = (String) activity.getExtensions().getOrDefault("condition", "");
        if (StringUtils.isEmpty(condition)) {
            return true;
        }
        Map<String, Object> activityVariables = task.getAllVariables();
        // Task variables win: a non-empty value there decides alone, true only for "true"; process
        // variables are read only when the task value is empty or absent. Example: task value
        // "false" returns false even if the process variable is "true".
        String activityConditionValue = (String) activityVariables.getOrDefault(condition, "");
        if (StringUtils.isNoneEmpty(activityConditionValue)) {
            return activityConditionValue.equals("true");
        }
        Map<String, Object> processVariables = queryProcessInstanceDynamicInfo(task.getProcessInstanceId());
        String conditionValue = (String) processVariables.getOrDefault(condition, "");
        return conditionValue.equals("true");
    }

    @Override
    public List<ProcessActivity> queryActivityDetail(ProcessActivityQueryDto condition) {
        // parentId takes precedence over activityId; with neither, the whole displayed structure
        // is returned.
        if (condition.getParentId() != null) {
            return queryChildActivityByInstanceId(condition.getInstanceId(), condition.getParentId());
        }
        if (condition.getActivityId() != null) {
            return queryActivityById(condition.getInstanceId(), condition.getActivityId());
        }
        return queryProcessStructure(condition.getInstanceId());
    }

    private List<ProcessActivity> getExecutedProcessActivities(String processInstanceId) {
        List<HistoricActivityInstance> historicActivityInstances = processEngine.getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(processInstanceId)
                .list();
        return transProcessActivity(historicActivityInstances);
    }

    private List<ProcessActivity> transProcessActivity(List<HistoricActivityInstance> historicProcessInstances) {
        // Keeps only displayed activity types and loads each activity's variables with one history
        // query per activity.
        return historicProcessInstances.stream()
                .filter(item -> BpmnExtension.isDisplayActivity(item.getActivityType()))
                .map(item -> ProcessActivity.fromHistoryActivity((HistoricActivityInstanceEntity) item))
                .peek(item -> item.updateVariables(queryProcessActivityDynamicInfo(item.getActivityInstanceId())))
                .collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> queryProcessInstanceDynamicInfo(String processInstanceId) {
        // Variables from all scopes of the instance are merged by name into one map.
        List<HistoricVariableInstance> historicVariableInstances = processEngine.getHistoryService().createHistoricVariableInstanceQuery()
                .processInstanceId(processInstanceId)
                .list();
        return transVariables(historicVariableInstances);
    }

    private Map<String, Object> queryProcessActivityDynamicInfo(String activityId) {
        List<HistoricVariableInstance> historicVariableInstances = processEngine.getHistoryService().createHistoricVariableInstanceQuery()
                .activityInstanceIdIn(activityId)
                .list();
        return transVariables(historicVariableInstances);
    }

    /**
     * When several variables share a name, the map keeps whichever comes last in the list.
     */
    Map<String, Object> transVariables(List<HistoricVariableInstance> variables) {
        Map<String, Object> data = new HashMap<>();
        variables.forEach(variable -> data.put(variable.getName(), variable.getValue()));

        // 任一pause变量为true时，结果中的pause即为true
        boolean isPause = variables.stream()
                .filter((variable) -> "pause".equals(variable.getName()))
                .anyMatch((variable) -> (Boolean) variable.getValue());
        if (isPause) {
            data.put("pause", true);
        }

        return data;
    }

    /**
     * Spring supplies the five collaborators through this constructor; history queries go through
     * both historyService and processEngine.getHistoryService().
     */
    public CamundaEngineServiceImpl(ProcessEngine processEngine, RuntimeService runtimeService, HistoryService historyService,
                                    ExternalTaskService externalTaskService, BpmCryptService cryptService) {
        this.processEngine = processEngine;
        this.runtimeService = runtimeService;
        this.historyService = historyService;
        this.externalTaskService = externalTaskService;
        this.cryptService = cryptService;
    }
}
