/*
 * Parameter holder for generating or viewing a report: the task id and the directory of the Excel
 * file. It has plain setters and getters, and both fields stay null until set.
 */
package com.huawei.yinglong.distributed.inspection.entity;

/**
 * 生成报告查看报告入参
 *
 */
public class ReportParams {

    /**
     * 任务ID
     */
    private String taskId;

    /**
     * excel文件路径
     */
    private String targetDir;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTargetDir() {
        return targetDir;
    }
}
