/*
 * Mutable holder of the upgrade job's parameters, read from the BPM context in the start handler,
 * which overwrites taskId with the process instance id and reads uids and upgradeType for the
 * server lookup and the serverInfo file.
 */
package com.huawei.yinglong.distributed.upgrade.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级参数集合
 */
public class UpgradeParams {
    private String taskId;
    private int currentStep;
    private String deployFileDir;
    private List<String> uids;
    private String upgradeType;
    /**
     * Starts as an empty map, but setDataForFront can replace it with any map, including null.
     */
    private Map<String, Object> dataForFront = new HashMap<>();

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setDeployFileDir(String deployFileDir) {
        this.deployFileDir = deployFileDir;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setDataForFront(Map<String, Object> dataForFront) {
        this.dataForFront = dataForFront;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public String getDeployFileDir() {
        return deployFileDir;
    }

    /**
     * Returns the stored list itself, so callers share it with this object.
     */
    public List<String> getUids() {
        return uids;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    public Map<String, Object> getDataForFront() {
        return dataForFront;
    }
}
