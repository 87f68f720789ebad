package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 按场景导出报告
 */
@FunctionalInterface
@Genericable(ExportWithScene.GENERIC_ID)
public interface ExportWithScene {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "038462cf3b314e95ab342895f3d50626";

    /**
     * 导出任务指定场景的报告
     *
     * @param taskId 任务id
     * @param targetDir 导出目录
     * @param scene 场景
     * @return 报告文件全路径
     */
    Response<String> process(String taskId, String targetDir, String scene);
}
