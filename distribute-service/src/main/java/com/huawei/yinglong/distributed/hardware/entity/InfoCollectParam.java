/*
 * The task ID and device UIDs of the collection step. The handlers start and poll collection by
 * this task ID and send the UIDs as device IDs.
 */
package com.huawei.yinglong.distributed.hardware.entity;

import java.util.List;

/**
 * 信息采集参数
 *
 */
public class InfoCollectParam {
    private String taskId;
    private List<String> devUids;

    public String getTaskId() {
        return taskId;
    }

    public List<String> getDevUids() {
        return devUids;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDevUids(List<String> devUids) {
        this.devUids = devUids;
    }
}
