package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.DeviceInfoData;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.ParseExcelParam;

/**
 * 解析产品信息文件
 */
@FunctionalInterface
@Genericable(ParseProductInfo.GENERIC_ID)
public interface ParseProductInfo {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "7eecf339dc1d44c386fefcd3b4f442f9";

    /**
     * 解析产品信息文件
     *
     * @param param 文件参数
     * @return 设备信息
     */
    Response<DeviceInfoData> process(ParseExcelParam param);
}
