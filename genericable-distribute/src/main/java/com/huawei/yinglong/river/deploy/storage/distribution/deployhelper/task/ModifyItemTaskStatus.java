package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity.ModifyItemTaskStatusParams;

/**
 * 完成或忽略部署项
 */
@FunctionalInterface
@Genericable(ModifyItemTaskStatus.GENERIC_ID)
public interface ModifyItemTaskStatus {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "3f4fca81dd6f436aa7a8625113aef807";

    /**
     * 修改部署项的状态
     *
     * @param param 部署项状态参数
     * @return 执行结果
     */
    Response<String> process(ModifyItemTaskStatusParams param);
}
