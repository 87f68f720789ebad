package com.huawei.fit.heartbeat;

import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fitframework.annotation.Genericable;

/**
 * OfflineHeartbeat外部接口
 */
@FunctionalInterface
@Genericable(OfflineHeartbeat.GENERIC_ID)
public interface OfflineHeartbeat {
    /**
     * 该泛服务的唯一标识
     */
    String GENERIC_ID = "18e47e184fd44c70af63eec3227bee2e";

    /**
     * 处理离线心跳
     *
     * @param beatInfo 心跳对象
     * @return Boolean 心跳结果
     */
    Boolean process(BeatInfo beatInfo);
}
