/*
 * Request holder for confirming an expansion task. It carries the task ID, the near-end device ID
 * and the evaluation type through plain getters and setters, with no checks.
 */
package com.huawei.yinglong.distributed.expansion.entity.request;

import com.huawei.yinglong.distributed.expansion.entity.EvaluationType;

public class ConfirmExpansionParams {
    String taskId; // 扩容任务 ID
    String devId; // 近端设备 ID
    /**
     * No default is assigned, so this stays null until the setter is called.
     */
    EvaluationType evaluationType;

    public String getTaskId() {
        return taskId;
    }

    public String getDevId() {
        return devId;
    }

    public EvaluationType getEvaluationType() {
        return evaluationType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setEvaluationType(EvaluationType evaluationType) {
        this.evaluationType = evaluationType;
    }
}
