package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;

/**
 * 按设备类型解析模板
 */
@FunctionalInterface
@Genericable(ParseLldTemplateByType.GENERIC_ID)
public interface ParseLldTemplateByType {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "319944c1db3240f6ac8da9a5e4f3d441";

    /**
     * 按场景和设备类型解析配置文件
     *
     * @param id 任务id
     * @param configFile 配置文件路径
     * @param scene 场景
     * @param devType 设备类型
     * @return 解析详情
     */
    Response<ParseDetail> process(String id, String configFile, String scene, String devType);
}
