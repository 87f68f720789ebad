package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 导出巡检报告
 */
@FunctionalInterface
@Genericable(ExportReport.GENERIC_ID)
public interface ExportReport {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "4e7f68c5c45b45ccbc8b49117f2960f2";

    /**
     * 导出巡检报告
     *
     * @param taskId 任务id
     * @param targetDir 导出目录
     * @return 报告文件全路径
     */
    Response<String> process(String taskId, String targetDir);
}
