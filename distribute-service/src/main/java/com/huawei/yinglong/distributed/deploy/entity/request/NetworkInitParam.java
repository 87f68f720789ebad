/*
 * Mutable request object for one device initialization activity. It carries the task id, step and
 * sub-step numbers, deploy version, device ids, deploy file directory, config items and a map of
 * data for the front end. Values are stored and returned as given, without copying or validation,
 * and both step numbers default to 0.
 */
package com.huawei.yinglong.distributed.deploy.entity.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备初始化 参数类
 */
public class NetworkInitParam {

    /**
     * 当前任务id
     */
    private String taskId;

    /**
     * 当前活动的序号
     */
    private int currentStep;

    /**
     * 当前活动的子序号
     */
    private int currentSubStep;

    /**
     * 版本号
     */
    private String deployVersion;

    /**
     * 设备id
     */
    private List<String> devIds;

    /**
     * 部署文件路径
     */
    private String deployFileDir;

    /**
     * 配置项
     */
    private List<String> configItems;

    /**
     * 传递给前端的数据信息
     */
    private Map<String, Object> dataForFront = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getCurrentSubStep() {
        return currentSubStep;
    }

    public String getDeployVersion() {
        return deployVersion;
    }

    /**
     * Returns the stored list reference, not a copy; it is null until setDevIds is called.
     */
    public List<String> getDevIds() {
        return devIds;
    }

    public String getDeployFileDir() {
        return deployFileDir;
    }

    public List<String> getConfigItems() {
        return configItems;
    }

    /**
     * Returns the live map, so callers can add entries in place; it starts as an empty HashMap
     * rather than null.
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

    public void setCurrentSubStep(int currentSubStep) {
        this.currentSubStep = currentSubStep;
    }

    public void setDeployVersion(String deployVersion) {
        this.deployVersion = deployVersion;
    }

    public void setDevIds(List<String> devIds) {
        this.devIds = devIds;
    }

    public void setDeployFileDir(String deployFileDir) {
        this.deployFileDir = deployFileDir;
    }

    public void setConfigItems(List<String> configItems) {
        this.configItems = configItems;
    }

    /**
     * Replaces the whole map; passing null here makes getDataForFront return null instead of an
     * empty map.
     */
    public void setDataForFront(Map<String, Object> dataForFront) {
        this.dataForFront = dataForFront;
    }
}
