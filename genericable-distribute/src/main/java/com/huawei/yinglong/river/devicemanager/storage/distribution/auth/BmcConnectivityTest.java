package com.huawei.yinglong.river.devicemanager.storage.distribution.auth;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.ConnectivityTestParam;

/**
 * BMC连通性测试
 */
@FunctionalInterface
@Genericable(BmcConnectivityTest.GENERIC_ID)
public interface BmcConnectivityTest {
    /**
     * 泛服务标识
     */
    String GENERIC_ID = "14dc7ae682a343bebc12ea225e9dba5b";

    /**
     * 测试设备BMC的连通性
     *
     * @param param 测试参数
     * @return 测试结果
     */
    Response<String> process(ConnectivityTestParam param);
}
