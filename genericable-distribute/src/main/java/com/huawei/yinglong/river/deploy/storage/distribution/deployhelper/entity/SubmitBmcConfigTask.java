package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ConfigDataParam;

/**
 * 提交BMC配置任务
 */
@FunctionalInterface
@Genericable(SubmitBmcConfigTask.GENERIC_ID)
public interface SubmitBmcConfigTask {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "092ed96b41874089a1851aa28e0c1f3d";

    /**
     * 提交BMC配置任务
     *
     * @param param BMC配置参数
     * @return 执行结果
     */
    Response<String> process(ConfigDataParam param);
}
