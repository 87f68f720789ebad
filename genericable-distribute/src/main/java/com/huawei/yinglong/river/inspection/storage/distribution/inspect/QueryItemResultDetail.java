package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.item.entity.ResultDetailDTO;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 查询巡检项结果详情
 */
@FunctionalInterface
@Genericable(QueryItemResultDetail.GENERIC_ID)
public interface QueryItemResultDetail {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "b02cc048b5d74d6d93dcc876cbf516f5";

    /**
     * 查询巡检项的结果详情
     *
     * @param taskId 任务id
     * @param devId 设备id
     * @param itemId 巡检项id
     * @return 结果详情
     */
    Response<ResultDetailDTO> process(String taskId, String devId, String itemId);
}
