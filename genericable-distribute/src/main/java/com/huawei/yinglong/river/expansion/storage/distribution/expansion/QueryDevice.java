package com.huawei.yinglong.river.expansion.storage.distribution.expansion;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;

/**
 * 查询扩容评估的设备
 */
@FunctionalInterface
@Genericable(QueryDevice.GENERIC_ID)
public interface QueryDevice {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "f7209eaccc4145ee978a03e899908047";

    /**
     * 查询扩容评估任务的集群设备
     *
     * @param taskId 任务id
     * @return 设备列表
     */
    Response<MultiStroageNodeDto> process(String taskId);
}
