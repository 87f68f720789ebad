package com.huawei.yinglong.river.infocollect.storage.distribution.collect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevDetailDTO;

/**
 * 查询设备采集详情
 */
@FunctionalInterface
@Genericable(QueryCollectDetail.GENERIC_ID)
public interface QueryCollectDetail {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "c32daa02a37f49728e28435a285a52da";

    /**
     * 查询单个设备的采集详情
     *
     * @param taskId 任务id
     * @param devId 设备id
     * @return 采集详情
     */
    Response<CollectDevDetailDTO> process(String taskId, String devId);
}
