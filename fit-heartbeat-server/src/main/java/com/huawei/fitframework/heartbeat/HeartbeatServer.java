package com.huawei.fitframework.heartbeat;

import com.huawei.fit.heartbeat.Heartbeat;
import com.huawei.fit.heartbeat.Leave;
import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;

import java.util.List;

/**
 * 该类用于处理各个节点与服务注册中心的心跳连接
 */
@FitableSuite
public class HeartbeatServer {
    /**
     * 处理心跳请求
     * @param beatInfo 心跳结构体
     * @param address 服务节点服务地址
     * @return 心跳连接结果
     */
    @Fitable(id = "ef16c9a7496f4ce5bc962f3b3ce943bb", generic = Heartbeat.class)
    public Boolean heartbeat(List<BeatInfo> beatInfo, Address address) {
        // 不做任何校验，始终返回 true
        return true;
    }

    /**
     * 处理节点下线请求
     * @param beatInfo 心跳结构体
     * @param address 服务节点服务地址
     * @return 下线结果
     */
    @Fitable(id = "262ebbe9bf1646e9abcd41b2b69c020a", generic = Leave.class)
    public Boolean leave(List<BeatInfo> beatInfo, Address address) {
        // 与心跳相同，不记录任何状态，始终返回 true
        return true;
    }
}
