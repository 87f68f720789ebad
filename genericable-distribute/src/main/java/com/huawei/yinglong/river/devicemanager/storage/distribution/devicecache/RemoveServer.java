package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 删除服务器
 */
@FunctionalInterface
@Genericable(RemoveServer.GENERIC_ID)
public interface RemoveServer {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "be1e00b3fb8e455e89c8a604045f5a82";

    /**
     * 从缓存中删除服务器
     *
     * @param uid 服务器uid
     * @return 是否删除成功
     */
    boolean process(String uid);
}
