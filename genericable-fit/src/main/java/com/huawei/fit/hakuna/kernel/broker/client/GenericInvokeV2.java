package com.huawei.fit.hakuna.kernel.broker.client;

import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fit.hakuna.system.shared.entity.StringResponse;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 泛服务调用-抽象。
 */
@Genericable(GenericInvokeV2.GENERIC_ID)
@FunctionalInterface
public interface GenericInvokeV2 {
    /**
     * 泛服务调用的泛化服务唯一标识。
     */
    String GENERIC_ID = "c0c8d78bc59247f084336fa154a9f9de";

    /**
     * 泛服务调用。
     *
     * @param request 表示调用请求数据的 {@link GenericInvokeContext}。
     * @return 表示调用响应数据的 {@link StringResponse}。
     */
    StringResponse process(GenericInvokeContext request);
}
