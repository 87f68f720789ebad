package com.huawei.yinglong.river.infocollect.storage.distribution.collect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

/**
 * 查询采集任务概览
 */
@FunctionalInterface
@Genericable(QueryTaskOverView.GENERIC_ID)
public interface QueryTaskOverView {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "f83d38b3d31d47bdb6f515083c644731";

    /**
     * 查询采集任务中各设备的概览
     *
     * @param taskId 任务id
     * @return 采集概览
     */
    Response<MultiCollectDevOverViewDTO> process(String taskId);
}
