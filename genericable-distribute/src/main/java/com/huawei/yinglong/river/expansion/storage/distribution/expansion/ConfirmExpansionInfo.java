package com.huawei.yinglong.river.expansion.storage.distribution.expansion;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 确认扩容评估信息
 */
@FunctionalInterface
@Genericable(ConfirmExpansionInfo.GENERIC_ID)
public interface ConfirmExpansionInfo {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "1b5a5888d5a24bc48f134bfed141fcc8";

    /**
     * 确认设备的扩容评估信息
     *
     * @param taskId 任务id
     * @param devId 设备id
     * @return 执行结果
     */
    Response<String> process(String taskId, String devId);
}
