package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 删除集群的服务器
 */
@FunctionalInterface
@Genericable(RemoveServerByClusterId.GENERIC_ID)
public interface RemoveServerByClusterId {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "c62586f385dd48b1b013987457b5ee96";

    /**
     * 从缓存中删除集群下的服务器
     *
     * @param clusterId 集群id
     * @return 是否删除成功
     */
    boolean process(String clusterId);
}
