package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 导出部署报告
 */
@FunctionalInterface
@Genericable(ExportReport.GENERIC_ID)
public interface ExportReport {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "749c17c072c845f79082435149f26311";

    /**
     * 导出任务报告
     *
     * @param taskId 任务id
     * @param targetDir 导出目录
     * @return 报告文件全路径
     */
    Response<String> process(String taskId, String targetDir);
}
