/*
 * Mutable request object for software authorization, holding a task id and a list of device uids.
 * The list is kept by reference and is null until set.
 */
package com.huawei.yinglong.distributed.deploy.entity.request;

import java.util.List;

/**
 * 软件授权.
 */
public class ServerAuthParam {

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 设备的uid
     */
    private List<String> uids;

    public String getTaskId() {
        return taskId;
    }

    public List<String> getUids() {
        return uids;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }
}
