/*
 * Decides which hardware configuration steps a process instance should enter. It fires on process
 * execution events, loads the instance's typed context through the context service, and records
 * which parameter sections are present. The result is a map of four booleans stored as the process
 * variable "conditionVar". Nothing is written when the execution carries no "context" variable.
 */
package com.huawei.yinglong.distributed.hardware.listener;

import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.hardware.entity.HardwareConfigParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.ExecutionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 硬件配置方案监听器
 * 根据上下文参数判断需要进入哪些配置节点
 *
 */
@Component
public class HardwareConfigListener implements ExecutionListener {
    private static final Logger log = LoggerFactory.getLogger(HardwareConfigListener.class);

    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    @Override
    public void notify(DelegateExecution execution) throws Exception {
        // Returning early leaves any earlier "conditionVar" untouched, so nothing is computed
        // until a "context" variable exists on this execution.
        if (hasNoContextVariables(execution)) {
            return;
        }
        String processInstanceId = execution.getProcessInstanceId();
        HardwareConfigParam context = bpmContextService.getContext(processInstanceId, HardwareConfigParam.class);
        // Each flag is true only when its section is non-null. For example, a context with only
        // BMC and BIOS parameters yields bmcConfig=true, biosConfig=true, hardwareUpgrade=false
        // and infoCollect=false.
        Map<String, Boolean> activityCondition = new HashMap<>();
        activityCondition.put("bmcConfig", Objects.nonNull(context.getBmcConfigParam()));
        activityCondition.put("hardwareUpgrade", Objects.nonNull(context.getUpgradeParam()));
        activityCondition.put("infoCollect", Objects.nonNull(context.getInfoCollectParam()));
        activityCondition.put("biosConfig", Objects.nonNull(context.getBiosConfigParam()));
        // Setting the variable by process instance id makes it visible across the whole instance
        // and replaces any previous map.
        runtimeService.setVariable(processInstanceId, "conditionVar", activityCondition);
    }

    private boolean hasNoContextVariables(DelegateExecution execution) {
        // A null variables map and a map without the "context" key both count as having no
        // context.
        return Objects.isNull(execution.getVariables()) || !execution.getVariables().containsKey("context");
    }

    /**
     * constructor
     *
     * @param runtimeService runtime service
     * @param bpmContextService bpm context service
     */
    public HardwareConfigListener(RuntimeService runtimeService, BpmContextService bpmContextService) {
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }
}
