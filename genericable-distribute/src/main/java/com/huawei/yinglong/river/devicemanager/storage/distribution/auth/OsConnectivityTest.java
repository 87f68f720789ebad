package com.huawei.yinglong.river.devicemanager.storage.distribution.auth;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.ConnectivityTestParam;

/**
 * OS连通性测试
 */
@FunctionalInterface
@Genericable(OsConnectivityTest.GENERIC_ID)
public interface OsConnectivityTest {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "7e935bb3a14a49898a8a9d5bef209a91";

    /**
     * 测试设备OS的连通性
     *
     * @param param 测试参数
     * @return 测试结果
     */
    Response<String> process(ConnectivityTestParam param);
}
