/*
 * Parameter holder for parsing an Excel file: task id, float IP and file path. It has only plain
 * getters and setters, with no checks, and all three fields stay null until set.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity;

/**
 * 解析excel入参
 *
 */
public class ParseExcelParam {

    private String taskId;

    private String floatIp;

    private String filePath;

    public String getTaskId() {
        return taskId;
    }

    public String getFloatIp() {
        return floatIp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setFloatIp(String floatIp) {
        this.floatIp = floatIp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
