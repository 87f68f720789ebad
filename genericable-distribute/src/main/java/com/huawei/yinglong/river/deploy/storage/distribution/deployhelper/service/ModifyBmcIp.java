package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ModifyBmcIpParam;

/**
 * 修改BMC IP
 */
@FunctionalInterface
@Genericable(ModifyBmcIp.GENERIC_ID)
public interface ModifyBmcIp {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "c9725e4b4e3c4c31b37dbb9f1da83db1";

    /**
     * 修改设备的BMC IP
     *
     * @param param 修改参数
     * @return 执行结果
     */
    Response<String> process(ModifyBmcIpParam param);
}
