/*
 * Mutable parameter holder for the inspection-expansion activity. It bundles a task id, a step
 * number, config item names, the inspection and version-check parameter objects, and a map of
 * values for the front end. It has plain getters and setters and no validation.
 */
package com.huawei.yinglong.distributed.inspection.entity;

import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.VersionCheckParams;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.StartInspectParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 巡检扩容节点入参
 *
 */
public class InspectionParams {

    private String taskId;

    /**
     * As an int this defaults to 0 until setCurrentStep is called.
     */
    private int currentStep;

    private List<String> configItems;

    private StartInspectParams inspectParams;

    private VersionCheckParams versionCheckParams;

    /**
     * Starts as an empty HashMap, so getDataForFront returns a non-null map unless setDataForFront
     * replaces it with null.
     */
    private Map<String, Object> dataForFront = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public List<String> getConfigItems() {
        return configItems;
    }

    public StartInspectParams getInspectParams() {
        return inspectParams;
    }

    public VersionCheckParams getVersionCheckParams() {
        return versionCheckParams;
    }

    /**
     * Returns the stored map itself, so callers that add entries change this object's state.
     */
    public Map<String, Object> getDataForFront() {
        return dataForFront;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setConfigItems(List<String> configItems) {
        this.configItems = configItems;
    }

    public void setInspectParams(StartInspectParams inspectParams) {
        this.inspectParams = inspectParams;
    }

    public void setVersionCheckParams(VersionCheckParams versionCheckParams) {
        this.versionCheckParams = versionCheckParams;
    }

    public void setDataForFront(Map<String, Object> dataForFront) {
        this.dataForFront = dataForFront;
    }
}
