/*
 * Mutable holder that pairs a task id with a target directory for a report export request. Both
 * fields stay null until their setters run.
 */
package com.huawei.yinglong.distributed.deploy.entity.request;

/**
 * Entity of export report params
 */
public class ExportReportParam {
    private String taskId;
    private String targetDir;

    public String getTaskId() {
        return taskId;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }
}
