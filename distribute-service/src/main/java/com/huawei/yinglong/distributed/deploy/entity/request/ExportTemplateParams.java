/*
 * Mutable holder for a template export request, carrying a target directory and a scene string.
 * Setters store each value as given, without checks.
 */
package com.huawei.yinglong.distributed.deploy.entity.request;

/**
 * 导出模板 参数类
 */
public class ExportTemplateParams {
    private String targetDir;
    private String scene;

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public String getScene() {
        return scene;
    }

}
