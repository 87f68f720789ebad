package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;

/**
 * 查询巡检的设备
 */
@FunctionalInterface
@Genericable(QueryDevice.GENERIC_ID)
public interface QueryDevice {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "e8dde33a27cf41459c112ff7be64b8e3";

    /**
     * 查询巡检任务的集群设备
     *
     * @param taskId 任务id
     * @param scene 场景
     * @return 设备列表
     */
    Response<MultiStroageNodeDto> process(String taskId, String scene);
}
