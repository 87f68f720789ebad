package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 服务器列表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiServer {
    /**
     * 服务器列表
     */
    private List<Server> server;
}
