/*
 * Mutable holder that the install handlers read from the BPM context: softwareVersion picks the
 * tool folder and taskId receives the process instance id. dataForFront starts as an empty map
 * until the setter replaces it.
 */
package com.huawei.yinglong.distributed.software.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 软件安装任务相关传递参数：后台存储对象
 */
public class SoftwareInstallParams {
    private String taskId;

    private String softwareVersion;

    private Map<String, Object> dataForFront = new HashMap<>();

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setDataForFront(Map<String, Object> dataForFront) {
        this.dataForFront = dataForFront;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public Map<String, Object> getDataForFront() {
        return dataForFront;
    }
}
