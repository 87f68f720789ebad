package com.huawei.yinglong.river.infocollect.storage.distribution.collect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;

/**
 * 查询采集任务的设备
 */
@FunctionalInterface
@Genericable(QueryDevice.GENERIC_ID)
public interface QueryDevice {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "d13b04cf009b469cb8aa7bcc1a15c01b";

    /**
     * 查询采集任务的集群设备
     *
     * @param taskId 任务id
     * @return 设备列表
     */
    Response<MultiStroageNodeDto> process(String taskId);
}
