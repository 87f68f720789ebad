package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.InstallVerifyParam;

/**
 * OS安装校验
 */
@FunctionalInterface
@Genericable(SystemInstallVerify.GENERIC_ID)
public interface SystemInstallVerify {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "aec5a1d0ab2b46b0a6337836d4d802f1";

    /**
     * 校验OS安装条件
     *
     * @param param 校验参数
     * @return 校验结果
     */
    Response<String> process(InstallVerifyParam param);
}
