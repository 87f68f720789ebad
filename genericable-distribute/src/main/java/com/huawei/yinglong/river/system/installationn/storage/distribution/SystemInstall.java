package com.huawei.yinglong.river.system.installationn.storage.distribution;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.system.storage.distribution.entity.SystemInstallationParams;

/**
 * 安装OS
 */
@FunctionalInterface
@Genericable(SystemInstall.GENERIC_ID)
public interface SystemInstall {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "898ac062627d4eb5af1da994af63220a";

    /**
     * 提交OS安装任务
     *
     * @param params OS安装参数
     * @return 执行结果
     */
    Response<String> process(SystemInstallationParams params);
}
