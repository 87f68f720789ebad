/*
 * Declares a single-method service contract that takes an UpdateVersionMappingParam and returns a
 * Response wrapping a ParseDetail, registered under the constant GENERIC_ID through the
 * Genericable annotation.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;

/**
 * With process as its only abstract method, the interface can be implemented by a lambda or method
 * reference.
 */
@FunctionalInterface
@Genericable(UpdateVersionMapping.GENERIC_ID)
public interface UpdateVersionMapping {
    /**
     * 定义唯一的泛服务ID
     */
    String GENERIC_ID = "71722784ead9fa1b2c5e24a9049a4dcc";

    /**
     * 更新版本映射
     *
     * @param param 更新版本映射参数 {@link UpdateVersionMappingParam}
     * @return 包信息 {@link Response<ParseDetail>}
     */
    Response<ParseDetail> process(UpdateVersionMappingParam param);
}
