package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 按场景导出模板
 */
@FunctionalInterface
@Genericable(ExportTemplate.GENERIC_ID)
public interface ExportTemplate {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "5bc34c5504234f6eb618d6d01e2a3cbb";

    /**
     * 导出指定场景的模板到指定目录
     *
     * @param targetDir 导出目录
     * @param scene 场景
     * @return 模板文件全路径
     */
    Response<String> process(String targetDir, String scene);
}
