/*
 * The task ID and device UID list for the firmware upgrade step, held in `HardwareConfigParam`.
 * The getters return the stored list itself.
 */
package com.huawei.yinglong.distributed.hardware.entity;

import java.util.List;

/**
 * 升级参数
 *
 */
public class UpgradeParam {
    private String taskId;
    private List<String> devUids;

    public String getTaskId() {
        return this.taskId;
    }

    public List<String> getDevUids() {
        return this.devUids;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDevUids(List<String> devUids) {
        this.devUids = devUids;
    }
}
