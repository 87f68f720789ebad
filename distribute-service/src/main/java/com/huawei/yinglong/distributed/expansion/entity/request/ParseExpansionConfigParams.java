/*
 * Request holder for parsing an expansion configuration file for a task and an optional device.
 * Its derived ID joins the task and the device when a device is given.
 */
package com.huawei.yinglong.distributed.expansion.entity.request;

import org.apache.commons.lang3.StringUtils;

public class ParseExpansionConfigParams {
    /**
     * There is no setter and the field is final, so every instance reports the same fixed scene.
     */
    private final String scene = "check";
    private String taskId; // 扩容任务 ID
    private String devId; // 近端设备 ID
    private String configFile; // 配置文件
    private String devType; // 设备类型

    /**
     * 设备 ID 为空时返回任务 ID, 否则返回 "任务 ID_设备 ID"
     *
     * @return id
     */
    public String getId() {
        // StringUtils.isEmpty treats null and "" alike, so either one returns the task ID alone.
        if (StringUtils.isEmpty(devId)) {
            return taskId;
        }
        // For example, task t1 and device d2 give t1_d2. If taskId is null, String.join writes the
        // text null in its place.
        return String.join("_", taskId, devId);
    }

    public String getScene() {
        return scene;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getDevId() {
        return devId;
    }

    public String getConfigFile() {
        return configFile;
    }

    public String getDevType() {
        return devType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
}
