package com.huawei.fit.heartbeat;

import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 可以通过实现此接口，完成用户自定义心跳检查逻辑。
 *
 */
@Genericable(OnlineHeartbeat.GENERIC_ID)
@FunctionalInterface
public interface OnlineHeartbeat {
    /**
     * {@link OnlineHeartbeat} 的泛化ID。
     */
    String GENERIC_ID = "bf2e1029e8844fe9afb698affb95d39c";

    /**
     * 处理心跳信息，完成用户自定义心跳检查逻辑。
     *
     * @param beatInfo 心跳信息的 {@link BeatInfo}。
     * @return 返回值为 {@link Boolean} 类型。
     */
    Boolean process(BeatInfo beatInfo);
}
