/*
 * Request holder for exporting an evaluation report. It names the task, the evaluation type and
 * the target directory through plain getters and setters, and does no validation.
 */
package com.huawei.yinglong.distributed.expansion.entity.request;

import com.huawei.yinglong.distributed.expansion.entity.EvaluationType;

public class ExportReportParam {
    EvaluationType evaluationType;
    String taskId;
    /**
     * Stored exactly as given; nothing here normalizes the path or checks that it exists.
     */
    String targetDir;

    public EvaluationType getEvaluationType() {
        return evaluationType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setEvaluationType(EvaluationType evaluationType) {
        this.evaluationType = evaluationType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }
}
