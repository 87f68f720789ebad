/*
 * Exposes the /engine REST endpoints that create, start, update, query, retry, ignore, message and
 * delete Camunda process instances (work orders) and their activities. Each handler checks its
 * input, then calls Camunda's RuntimeService, TaskService and RepositoryService directly or goes
 * through the BpmEngineService and BpmContextService helpers, and wraps the outcome in a Response
 * through ResponseUtil. Instance state is kept in engine process variables: "context" holds the
 * ProcessConfig with its business data encrypted by CryptUtil, "status" holds a ProcessStatus, and
 * "startTime" is set when the instance starts. An instance is created as NO_START, and the start
 * endpoint sets it to RUNNING and then completes its active task.
 */
package com.huawei.yinglong.bpm.rest;

import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.bpm.BpmCryptService;
import com.huawei.yinglong.bpm.BpmEngineService;
import com.huawei.yinglong.bpm.BpmPropertyConfig;
import com.huawei.yinglong.bpm.BpmValidateService;
import com.huawei.yinglong.bpm.dto.OperateCmd;
import com.huawei.yinglong.bpm.dto.ProcessActivity;
import com.huawei.yinglong.bpm.dto.ProcessActivityQueryDto;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessInstanceDto;
import com.huawei.yinglong.bpm.dto.ProcessInstanceQueryDto;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.bpm.exception.ActiveDelegateException;
import com.huawei.yinglong.bpm.util.CryptUtil;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.bpm.util.ToolLifecycleMessageReportUtil;
import com.huawei.yinglong.bpm.util.ValidateUtil;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.runtime.Execution;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程编排的RestService
 *
 */
@RestController
@RequestMapping("/engine")
public class ProcessOrchestrationRestServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(ProcessOrchestrationRestServiceImpl.class);

    /**
     * These Camunda engine services work on process variables, user tasks and definitions
     * directly, while the Bpm* services wrap project-specific queries, status updates, encryption
     * and validation.
     */
    private final RuntimeService runtimeService;

    private final TaskService taskService;

    private final RepositoryService repositoryService;

    private final BpmEngineService bpmEngineService;

    private final BpmContextService bpmContextService;

    private final BpmCryptService bpmCryptService;

    private final BpmValidateService bpmValidateService;

    /**
     * The name must be 2 to 128 characters long: its first and last characters are digits, Latin
     * letters or CJK ideographs, and the up to 126 characters between them may also be
     * underscores, hyphens or whitespace. Because the pattern is anchored at both ends, find()
     * acts as a full match. For example, "ab" and "task 1" pass, but "a" and "a_" fail.
     */
    private final Pattern processNamePattern =
        Pattern.compile("^([0-9A-Za-z\\u4e00-\\u9fa5])([0-9A-Za-z\\u4e00-\\u9fa5_\\-\\s]{0,126})([0-9A-Za-z\\u4e00-\\u9fa5])$");

    /**
     * Supplies getMaxTaskNum(), the per-type cap on instance count that
     * checkProcessInstanceSpecification applies.
     */
    private BpmPropertyConfig bpmPropertyConfig;

    /**
     * Validation tips are joined with a full-width semicolon when the system language is the
     * SIMPLIFIED_CHINESE locale constant, and with an ASCII semicolon otherwise.
     */
    private static String getResponseFailedDelimiter() {
        return SystemEnvUtil.getLanguage() == Locale.SIMPLIFIED_CHINESE ? "； " : "; ";
    }

    /**
     * 创建流程引擎实例
     *
     * @param processConfig 流程实例信息
     * @return 引擎实例Id
     */
    @PostMapping("/process-instance")
    public Response<?> createProcessInstance(@RequestBody ProcessConfig processConfig) {
        log.info("begin to create process instance");
        // The name is checked first, so a malformed name is rejected before any validation,
        // encryption or engine query runs.
        if (!checkProcessInstanceNameValidity(processConfig.getName())) {
            log.error("The task name of the instance is invalid");
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("create.task.failed.for.task.name.invalid"), "");
        }
        // A missing business map is replaced with an empty one, so validation and encryption never
        // receive a null map; the same default appears in update and start.
        if (processConfig.getBusiness() == null) {
            processConfig.setBusiness(Collections.emptyMap());
        }
        List<String> validateTips = ValidateUtil.validateProcessConfig(bpmValidateService, processConfig);
        if (CollectionUtils.isNotEmpty(validateTips)) {
            return ResponseUtil.failed(String.join(getResponseFailedDelimiter(), validateTips), "");
        }
        // Business data is encrypted in place before the config is stored as the "context"
        // variable, so the engine only holds the encrypted form.
        CryptUtil.encryptUpdateBusiness(bpmCryptService, processConfig);
        Map<String, Object> variables = new HashMap<>();
        variables.put("context", processConfig);
        variables.put("status", ProcessStatus.NO_START);
        // The cap is checked per process type. For example, with a maximum of 10, a type that
        // already has 9 instances can take one more, while a type with 10 is refused.
        if (!checkProcessInstanceSpecification(processConfig.getType())) {
            log.error("create task size overload max size({}).", bpmPropertyConfig.getMaxTaskNum());
            return ResponseUtil.failed(
                ResourceUtils.getStringFromErrorMsg("create.task.failed.for.has.beyond.specification"), "");
        }
        if (checkProcessNameConflict(processConfig.getType(), processConfig.getName())) {
            log.info("create instance failed for process name conflict");
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("create.task.failed.for.has.same.name"), "");
        }
        // The process type serves as the definition key and the task name as the business key.
        // Both "context" and "status" are stored as process variables at start, and the new engine
        // instance id is returned to the caller.
        ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processConfig.getType(),
            processConfig.getName(), variables);
        return ResponseUtil.success(processInstance.getId());
    }

    private boolean checkProcessInstanceNameValidity(String name) {
        return processNamePattern.matcher(name).find();
    }

    /**
     * Counts every instance of the type returned by queryAllProcessInstance and allows creation
     * only while the count is strictly below the configured maximum.
     */
    private boolean checkProcessInstanceSpecification(String type) {
        List<ProcessInstanceDto> processInstances = this.bpmEngineService.queryAllProcessInstance(type);
        return processInstances.size() < bpmPropertyConfig.getMaxTaskNum();
    }

    /**
     * Names must be unique only within one process type; the comparison is exact and
     * case-sensitive, through Objects.equals.
     */
    private boolean checkProcessNameConflict(String type, String name) {
        List<ProcessInstanceDto> processInstances = this.bpmEngineService.queryAllProcessInstance(type);
        return processInstances.stream()
            .anyMatch(processInstance -> Objects.equals(processInstance.getName(), name));
    }

    /**
     * 查询流程定义
     *
     * @param processId 流程定义key
     * @return 流程定义
     */
    @GetMapping("/process_definition/{processId}")
    public Response<?> queryProcessDefinition(@PathVariable("processId") String processId) {
        // Looks the definition up by key; when no definition matches, the success response carries
        // null data.
        ProcessDefinition definition = repositoryService.createProcessDefinitionQuery()
            .processDefinitionKey(processId)
            .singleResult();
        return ResponseUtil.success(definition);
    }

    /**
     * 修改流程引擎实例
     *
     * @param instanceId    引擎Id
     * @param processConfig 流程实例信息
     * @return 响应码
     */
    @PutMapping("/process-instance/{id}")
    public Response<?> updateProcessInstance(@PathVariable("id") String instanceId,
            @RequestBody ProcessConfig processConfig) {
        log.info("update process instance. id={}", instanceId);
        if (processConfig.getBusiness() == null) {
            processConfig.setBusiness(Collections.emptyMap());
        }
        List<String> validateTips = ValidateUtil.validateProcessConfig(bpmValidateService, processConfig);
        if (CollectionUtils.isNotEmpty(validateTips)) {
            return ResponseUtil.failed(String.join(getResponseFailedDelimiter(), validateTips), "");
        }
        // Any exception raised while replacing the stored context, not only
        // ActiveDelegateException, is reported to the caller as an invalid request parameter.
        try {
            bpmEngineService.setProcessInstanceContext(instanceId, processConfig);
            return ResponseUtil.success();
        } catch (Exception e) {
            log.error("update process {} info failed : {}.", instanceId, e.getMessage(), e);
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("request.param.invalid"), "");
        }
    }

    /**
     * 启动工单
     *
     * @param instanceId 工单id
     */
    @PostMapping("/process-instance/start/{id}")
    public Response<?> startProcessInstance(@PathVariable("id") String instanceId,
            @RequestBody ProcessConfig processConfig) {
        try {
            log.info("start process instance. id={}", instanceId);
            // Refused when the engine service reports that another instance may not run alongside
            // this one. No variables have been changed at this point.
            if (!bpmEngineService.canStartProcessInstanceWithNoParallel()) {
                return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("start.failed.for.has.running.task"), "");
            }
            if (processConfig.getBusiness() == null) {
                processConfig.setBusiness(Collections.emptyMap());
            }
            List<String> validateTips = ValidateUtil.validateProcessConfig(bpmValidateService, processConfig);
            if (CollectionUtils.isNotEmpty(validateTips)) {
                return ResponseUtil.failed(String.join(getResponseFailedDelimiter(), validateTips), "");
            }
            // The stored context is replaced only when the body names a process type; otherwise
            // the context saved at creation or update is kept as it is.
            if (processConfig.getType() != null) {
                CryptUtil.encryptUpdateBusiness(bpmCryptService, processConfig);
                runtimeService.setVariable(instanceId, "context", processConfig);
            }

            ToolLifecycleMessageReportUtil.reportStmMessage(bpmEngineService.queryProcessInstance(instanceId));
            // Status and start time are written before the task is completed, so they are already
            // stored when the process moves on from its first wait state.
            runtimeService.setVariable(instanceId, "status", ProcessStatus.RUNNING);
            runtimeService.setVariable(instanceId, "startTime", System.currentTimeMillis());
            // Expects exactly one active user task, the one the instance waits on after creation.
            // If no active task exists, task.getId() throws, and the catch block below handles
            // that exception.
            Task task = taskService.createTaskQuery()
                .processInstanceId(instanceId)
                .active()
                .singleResult();
            taskService.complete(task.getId());
            return ResponseUtil.success();
        } catch (Exception e) {
            log.error("start process instance {} failed.", instanceId, e);
            // An ActiveDelegateException, thrown directly or found as the immediate cause of the
            // exception, passes its own description and suggestion to the caller. Every exception
            // path marks the instance FAILED, including the generic one at the end.
            if (e instanceof ActiveDelegateException) {
                ActiveDelegateException activeException = (ActiveDelegateException) e;
                bpmContextService.setStatus(instanceId, ProcessStatus.FAILED);
                log.error("current exception is ActiveDelegateException.");
                return ResponseUtil.failed(activeException.getDescription(), activeException.getSuggestion());
            } else {
                Throwable cause = e.getCause();
                if (cause instanceof ActiveDelegateException) {
                    ActiveDelegateException activeException = (ActiveDelegateException) cause;
                    bpmContextService.setStatus(instanceId, ProcessStatus.FAILED);
                    log.error("current cause exception is ActiveDelegateException.");
                    return ResponseUtil.failed(activeException.getDescription(), activeException.getSuggestion());
                }
            }
            bpmContextService.setStatus(instanceId, ProcessStatus.FAILED);
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("start.failed"), "");
        }
    }

    /**
     * 发送消息
     *
     * @return 信息发送结果
     */
    @PostMapping("/process-instance/{id}/message")
    public Response<String> sendMessage(@PathVariable("id") String instanceId, @RequestBody OperateCmd operateCmd) {
        try {
            ProcessInstanceDto processInstanceDto = bpmEngineService.queryProcessInstance(instanceId);
            // Finds the execution in this instance that subscribes to a message event named after
            // the command; the instance id comes from the looked-up instance DTO.
            Execution execution = runtimeService.createExecutionQuery()
                .messageEventSubscriptionName(operateCmd.getCmd())
                .processInstanceId(processInstanceDto.getId())
                .singleResult();
            // With extras, they are delivered as process variables together with the message. With
            // extras but no subscribed execution, execution.getId() throws and the request fails
            // with "start.failed".
            if (operateCmd.getExtras() != null) {
                log.info("send message {} has extras, size : {}.", operateCmd.getCmd(), operateCmd.getExtras().size());
                runtimeService.messageEventReceived(operateCmd.getCmd(), execution.getId(), operateCmd.getExtras());
            } else {
                log.info("send message {} has no extras, execution={}.", operateCmd.getCmd(), execution);
                // Without extras, a missing subscription is not an error: the message is silently
                // dropped and success is returned.
                if (execution == null) {
                    return ResponseUtil.success("");
                }
                log.info("send message {}, execution id : {}.", operateCmd.getCmd(), execution.getId());
                runtimeService.messageEventReceived(operateCmd.getCmd(), execution.getId());
            }
            return ResponseUtil.success("");
        } catch (Exception e) {
            log.error("send message {} failed.", operateCmd.getCmd(), e);
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("start.failed"), "");
        }
    }

    /**
     * 查询所有工单
     *
     * @return 工单信息集
     */
    @GetMapping("/process-instance")
    public Response<?> queryAllProcessInstance(ProcessInstanceQueryDto condition) {
        // Spring binds the condition from request parameters; only its type is used to filter the
        // instances.
        try {
            return ResponseUtil.success(bpmEngineService.queryAllProcessInstance(condition.getType()));
        } catch (ActiveDelegateException e) {
            log.error("query all process instance error.", e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 查询单个工单
     *
     * @param instanceId 工单id
     * @return 工单信息集
     */
    @GetMapping("/process-instance/{id}")
    public Response<?> queryProcessInstance(@PathVariable("id") String instanceId) {
        try {
            return ResponseUtil.success(bpmEngineService.queryProcessInstance(instanceId));
        } catch (ActiveDelegateException e) {
            log.error("query process instance id error. instance id={}", instanceId, e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 查询工单步骤
     *
     * @param condition 查询条件
     * @return 工单步骤信息集
     */
    @GetMapping("/process-activity")
    public Response<?> queryProcessActivities(ProcessActivityQueryDto condition) {
        try {
            List<ProcessActivity> activities = bpmEngineService.queryActivityDetail(condition);
            return ResponseUtil.success(activities);
        } catch (ActiveDelegateException e) {
            log.error("query process activities error. instance id={}", condition.getInstanceId(), e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 查询单个工单步骤
     *
     * @param activityInstanceId 工单步骤id
     * @return 工单步骤信息
     */
    @GetMapping("/process-activity/{activityInstanceId}")
    public Response<?> querySingleActivity(@PathVariable String activityInstanceId) {
        try {
            ProcessActivity activity = bpmEngineService.querySingleActivityByInstanceId(activityInstanceId);
            return ResponseUtil.success(activity);
        } catch (ActiveDelegateException e) {
            log.error("query activity instance id error. id={}", activityInstanceId, e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 重试工单步骤
     *
     * @param activityInstanceId 步骤实例Id
     */
    @PostMapping("/process-instance/retry/activity/{activityInstanceId}")
    public Response<?> retryProcessActivity(@PathVariable String activityInstanceId) {
        try {
            log.info("retry activity. activity instance id={}", activityInstanceId);
            // Delegates to the operate overload with no command, so both endpoints share the same
            // lookup and running checks.
            return retryProcessActivity(activityInstanceId, null);
        } catch (ActiveDelegateException e) {
            log.error("retry process activity error. id={}", activityInstanceId, e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 按操作命令处理工单步骤，操作命令可为空
     *
     * @param activityInstanceId 步骤实例Id
     * @param operateCmd 操作命令
     */
    @PostMapping("/process-instance/operate/activity/{activityInstanceId}")
    public Response<?> retryProcessActivity(@PathVariable String activityInstanceId,
            @RequestBody OperateCmd operateCmd) {
        try {
            log.info("operate activity. activity instance id={}, operate cmd={}", activityInstanceId, operateCmd);
            // The activity instance id is resolved first because the running check and the retry
            // both need its owning process instance.
            ProcessActivity activity = bpmEngineService.querySingleActivityByInstanceId(activityInstanceId);
            if (activity == null) {
                log.info("activityInstanceId is invalid, retry failed.");
                return ResponseUtil.failed(ResourceUtils.getString("request.param.invalid"), "");
            }
            // Refused when the owning instance cannot be started now, so a retry never runs
            // alongside a running instance.
            if (!bpmEngineService.canStartProcessInstance(activity.getProcessInstanceId())) {
                log.error("can not start process instance, id:{}, cmd:{}.", activityInstanceId,
                    operateCmd == null ? null : operateCmd.getCmd());
                return ResponseUtil.failed(ResourceUtils.getString("retry.failed.for.has.running.task"), "");
            }
            bpmEngineService.retryProcessActivity(activity, operateCmd);
            return ResponseUtil.success();
        } catch (ActiveDelegateException e) {
            log.error("retry process activity error. id={}, cmd={}.", activityInstanceId,
                operateCmd == null ? null : operateCmd.getCmd(), e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 忽略工单步骤异常，重新执行流程
     *
     * @param instanceId 实例Id
     * @param activityId 步骤Id
     */
    @PostMapping("/process-instance/ignore/{id}/activity/{activityId}")
    public Response<?> ignoreProcessActivity(@PathVariable("id") String instanceId,
            @PathVariable("activityId") String activityId) {
        try {
            // Cancels every instance of the activity and starts it again from its beginning, all
            // in one modification. The local variable operateType="ignore" is placed on the
            // restarted activity instance. Only ActiveDelegateException is turned into a failed
            // response; other exceptions leave this method.
            runtimeService.createProcessInstanceModification(instanceId)
                .cancelAllForActivity(activityId)
                .startBeforeActivity(activityId)
                .setVariableLocal("operateType", "ignore")
                .execute();
            return ResponseUtil.success();
        } catch (ActiveDelegateException e) {
            log.error("ignore process activity error. instanceId={}, activity id={}.", instanceId, activityId, e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * 删除工单
     *
     * @param id 工单id
     * @return 响应结果
     */
    @DeleteMapping("/process-instance")
    public Response<?> deleteProcessInstance(@RequestParam String id) {
        try {
            log.info("delete process instance. id={}", id);
            // The parameter is a comma-separated id list; for example, "a,b" gives ["a", "b"].
            List<String> deleteIds = Arrays.asList(id.split(","));
            // The batch is all-or-nothing: if any listed instance is RUNNING, nothing is deleted.
            if (checkExistRunningProcess(deleteIds)) {
                log.error("delete process instance failed, has exist running process.");
                return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("delete.failed.for.has.running.task"), "");
            }
            bpmEngineService.deleteProcessInstance(deleteIds);
            return ResponseUtil.success();
        } catch (ActiveDelegateException e) {
            log.error("delete process instance error. id={}.", id, e);
            return ResponseUtil.failed(e.getDescription(), e.getSuggestion());
        }
    }

    /**
     * Queries each id in list order and stops at the first RUNNING status, because anyMatch
     * short-circuits.
     */
    private boolean checkExistRunningProcess(List<String> deleteIds) {
        return deleteIds.stream()
            .map(instanceId -> bpmEngineService.queryProcessInstance(instanceId).getStatus())
            .anyMatch(status -> status.equals(ProcessStatus.RUNNING));
    }

    /**
     * All collaborators arrive through this constructor, which Spring uses for injection.
     */
    public ProcessOrchestrationRestServiceImpl(RuntimeService runtimeService, TaskService taskService,
            RepositoryService repositoryService, BpmEngineService bpmEngineService, BpmContextService bpmContextService,
            BpmCryptService bpmCryptService, BpmValidateService bpmValidateService, BpmPropertyConfig bpmPropertyConfig) {
        this.runtimeService = runtimeService;
        this.taskService = taskService;
        this.repositoryService = repositoryService;
        this.bpmEngineService = bpmEngineService;
        this.bpmContextService = bpmContextService;
        this.bpmCryptService = bpmCryptService;
        this.bpmValidateService = bpmValidateService;
        this.bpmPropertyConfig = bpmPropertyConfig;
    }

}
