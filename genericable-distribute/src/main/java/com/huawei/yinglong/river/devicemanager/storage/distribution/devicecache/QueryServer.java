package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

/**
 * 查询服务器
 */
@FunctionalInterface
@Genericable(QueryServer.GENERIC_ID)
public interface QueryServer {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "ebaab5430b014174904f1f604a16945d";

    /**
     * 查询缓存的服务器
     *
     * @param uid 服务器uid
     * @return 服务器
     */
    Server process(String uid);
}
