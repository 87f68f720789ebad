package com.huawei.yinglong.river.system.storage.distribution;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 查询部署工具时区
 */
@FunctionalInterface
@Genericable(GetDeployToolsTimeZone.GENERIC_ID)
public interface GetDeployToolsTimeZone {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "25f7933ea10b4dd6a4a30019d96b3ece";

    /**
     * 查询部署工具的时区
     *
     * @param scene 产品类型
     * @return JSON 格式的时区信息
     */
    Response<String> process(String scene);
}
