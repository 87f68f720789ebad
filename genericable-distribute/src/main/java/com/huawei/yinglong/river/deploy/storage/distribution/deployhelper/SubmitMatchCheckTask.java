package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.VersionCheckParams;

/**
 * 提交版本比对任务
 */
@FunctionalInterface
@Genericable(SubmitMatchCheckTask.GENERIC_ID)
public interface SubmitMatchCheckTask {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "e1f1513906594135b7f447d221e89b9c";

    /**
     * 提交版本比对任务
     *
     * @param params 版本比对参数
     * @return 执行结果
     */
    Response<String> process(VersionCheckParams params);
}
