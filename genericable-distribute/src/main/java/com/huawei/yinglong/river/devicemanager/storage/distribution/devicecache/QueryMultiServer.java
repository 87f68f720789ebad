package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.MultiServer;

/**
 * 查询集群的服务器
 */
@FunctionalInterface
@Genericable(QueryMultiServer.GENERIC_ID)
public interface QueryMultiServer {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "0fa37f8d6e624b05aa717ed5a4987ede";

    /**
     * 查询集群下缓存的服务器
     *
     * @param clusterId 集群id
     * @return 服务器列表
     */
    MultiServer process(String clusterId);
}
