package com.huawei.yinglong.river.devicemanager.storage.distribution.auth;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.auth.entity.StorageAuthForm;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 添加集群
 */
@FunctionalInterface
@Genericable(AddCluster.GENERIC_ID)
public interface AddCluster {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "ad0886a6fe31487d952d5e87a965619b";

    /**
     * 认证并添加存储集群
     *
     * @param authForm 存储认证表单
     * @return 执行结果
     */
    Response<String> process(StorageAuthForm authForm);
}
