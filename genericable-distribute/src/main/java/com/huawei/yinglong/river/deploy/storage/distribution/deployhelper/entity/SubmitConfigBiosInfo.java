package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.BiosConfigParam;

/**
 * 提交BIOS配置任务
 */
@FunctionalInterface
@Genericable(SubmitConfigBiosInfo.GENERIC_ID)
public interface SubmitConfigBiosInfo {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "61b6cd01e05e4ebb8a8680f62a2e6d56";

    /**
     * 提交BIOS配置任务
     *
     * @param param BIOS配置参数
     * @return 执行结果
     */
    Response<String> process(BiosConfigParam param);
}
