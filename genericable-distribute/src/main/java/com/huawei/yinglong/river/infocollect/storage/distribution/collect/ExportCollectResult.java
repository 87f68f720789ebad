package com.huawei.yinglong.river.infocollect.storage.distribution.collect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 导出采集结果
 */
@FunctionalInterface
@Genericable(ExportCollectResult.GENERIC_ID)
public interface ExportCollectResult {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "948f48dbfb0c454cb8ee7f64c8492eea";

    /**
     * 导出采集结果
     *
     * @param taskId 任务id
     * @return 结果目录
     */
    Response<String> process(String taskId);
}
