package com.huawei.fit.heartbeat;

import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 定义心跳接口。
 */
@Genericable(Heartbeat.GENERIC_ID)
@FunctionalInterface
public interface Heartbeat {
    /**
     * 心跳接口的泛服务唯一标识。
     */
    String GENERIC_ID = "e12fd1c57fd84f50a673d93d13074082";

    /**
     * 处理心跳请求。
     *
     * @param beats 表示待处理的心跳信息的 {@link List}{@code <}{@link BeatInfo}{@code >}。
     * @param localAddress 表示应用的本地地址的 {@link Address}。
     * @return 表示解析本次心跳是否成功的 {@link Boolean}。
     */
    Boolean process(List<BeatInfo> beats, Address localAddress);
}
