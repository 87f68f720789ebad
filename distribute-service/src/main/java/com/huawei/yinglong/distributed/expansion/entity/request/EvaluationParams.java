package com.huawei.yinglong.distributed.expansion.entity.request;

import java.util.List;
import java.util.Map;

/**
 * 扩容评估请求参数
 */
public class EvaluationParams {
    /**
     * 任务 ID
     */
    private String taskId;

    /**
     * 当前步骤
     */
    private int currentStep;

    /**
     * 已选择的扩容设备集群 ID 列表
     */
    private List<String> selectedClusterIds;

    /**
     * 需要评估的项目
     * ["hardware"] - 仅硬件评估
     * ["storage"] - 仅存储评估
     * ["hardware", "storage"] - 全面评估
     */
    private List<String> evaluateItems;

    /**
     * 扩容设备版本映射
     * Key: 设备 ID, Value: 设备版本
     */
    private Map<String, String> deviceVersion;

    /**
     * 判断是否执行硬件评估
     *
     * @return 如果 evaluateItems = ["hardware"] 返回 true
     */
    public boolean isHardwareOnly() {
        // Requires exactly one item, matched case-sensitively. Null, an empty list, or
        // ["hardware", "storage"] give false. A null first element throws NullPointerException.
        return evaluateItems != null && evaluateItems.size() == 1 && evaluateItems.get(0).equals("hardware");
    }

    /**
     * 判断是否执行存储评估
     *
     * @return 如果 evaluateItems = ["storage"] 返回 true
     */
    public boolean isStorageOnly() {
        // The same rule applies as in isHardwareOnly. When both methods return false, the items
        // may be the full pair, but they may also be empty, null, or unrecognised values.
        return evaluateItems != null && evaluateItems.size() == 1 && evaluateItems.get(0).equals("storage");
    }

    // Getters and Setters
    public String getTaskId() {
        return taskId;
    }

    /**
     * This is 0 until set.
     */
    public int getCurrentStep() {
        return currentStep;
    }

    public List<String> getSelectedClusterIds() {
        return selectedClusterIds;
    }

    public List<String> getEvaluateItems() {
        return evaluateItems;
    }

    public Map<String, String> getDeviceVersion() {
        return deviceVersion;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setSelectedClusterIds(List<String> selectedClusterIds) {
        this.selectedClusterIds = selectedClusterIds;
    }

    public void setEvaluateItems(List<String> evaluateItems) {
        this.evaluateItems = evaluateItems;
    }

    public void setDeviceVersion(Map<String, String> deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
