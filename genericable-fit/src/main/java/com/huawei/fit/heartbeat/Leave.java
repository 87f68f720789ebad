package com.huawei.fit.heartbeat;

import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 节点下线后需要执行的方法
 */
@Genericable("67e6370725df427ebab9a6a6f1ada60c")
@FunctionalInterface
public interface Leave {
    /**
     * The constant representing the generic id of this interface.
     */
    String GENERIC_ID = "67e6370725df427ebab9a6a6f1ada60c";

    /**
     * Leave 方法
     *
     * @param beatInfoList list of beat info
     * @param address aim
     * @return true是有效的Leave，false无效
     */
    Boolean process(List<BeatInfo> beatInfoList, Address address);
}
