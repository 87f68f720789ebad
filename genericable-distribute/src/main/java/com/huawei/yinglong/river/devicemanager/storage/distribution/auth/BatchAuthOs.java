package com.huawei.yinglong.river.devicemanager.storage.distribution.auth;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.MultiOsAuthParams;

/**
 * 批量认证OS
 */
@FunctionalInterface
@Genericable(BatchAuthOs.GENERIC_ID)
public interface BatchAuthOs {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "1897df34d8fe4d30ad1ff43712d25e24";

    /**
     * 批量认证设备OS
     *
     * @param params 认证参数
     * @return 认证结果
     */
    Response<String> process(MultiOsAuthParams params);
}
