/*
 * Mutable holder for the inputs to parseLldTemplate: the linked task id, the lld file path and the
 * current scene. No field is checked or given a default, so each getter returns null until its
 * setter runs.
 */
package com.huawei.yinglong.distributed.deploy.entity.request;

/**
 * parseLldTemplate会用到的参数类
 */
public class ParseLldTemplateParams {
    /**
     * 关联的taskId
     */
    private String taskId;
    /**
     * lld文件目录
     */
    private String lldFilePath;
    /**
     * 当前场景
     */
    private String scene;

    public String getTaskId() {
        return taskId;
    }

    public String getLldFilePath() {
        return lldFilePath;
    }

    public String getScene() {
        return scene;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setLldFilePath(String lldFilePath) {
        this.lldFilePath = lldFilePath;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
