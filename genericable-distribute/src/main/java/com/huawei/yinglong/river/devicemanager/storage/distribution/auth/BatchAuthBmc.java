package com.huawei.yinglong.river.devicemanager.storage.distribution.auth;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.MultiOsAuthParams;

/**
 * 批量认证BMC
 */
@FunctionalInterface
@Genericable(BatchAuthBmc.GENERIC_ID)
public interface BatchAuthBmc {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "2960d97d934646e7aa4e4774d59ffbd9";

    /**
     * 批量认证设备BMC
     *
     * @param params 认证参数
     * @return 认证结果
     */
    Response<String> process(MultiOsAuthParams params);
}
