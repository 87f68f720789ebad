package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.TaskParams;

/**
 * 更新选中的节点
 */
@FunctionalInterface
@Genericable(UpdateSelectNodes.GENERIC_ID)
public interface UpdateSelectNodes {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "23c2f9c9772741b2bac19aaef1655dfe";

    /**
     * 更新工单选中的节点
     *
     * @param params 工单参数
     * @return 执行结果
     */
    Response<String> process(TaskParams params);
}
