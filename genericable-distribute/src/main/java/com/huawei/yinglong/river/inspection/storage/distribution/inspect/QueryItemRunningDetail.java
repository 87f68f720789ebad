package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.item.entity.MultiRunningDetailDTO;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 查询巡检项运行详情
 */
@FunctionalInterface
@Genericable(QueryItemRunningDetail.GENERIC_ID)
public interface QueryItemRunningDetail {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "ebc1aed4035a45daa1ea7be921d569fb";

    /**
     * 查询设备各巡检项的运行详情
     *
     * @param taskId 任务id
     * @param devId 设备id
     * @return 运行详情
     */
    Response<MultiRunningDetailDTO> process(String taskId, String devId);
}
