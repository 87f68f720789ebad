package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 导出LLD模板
 */
@FunctionalInterface
@Genericable(ExportLldTemplate.GENERIC_ID)
public interface ExportLldTemplate {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "c21087b34d5e4e369ce33ea4e2038c51";

    /**
     * 导出LLD模板到指定目录
     *
     * @param targetDir 导出目录
     * @return 模板文件全路径
     */
    Response<String> process(String targetDir);
}
