package com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 连通性测试参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConnectivityTestParam {
    /**
     * 设备uid列表
     */
    private List<String> uids;

    /**
     * 测试端口
     */
    private Integer port;
}
