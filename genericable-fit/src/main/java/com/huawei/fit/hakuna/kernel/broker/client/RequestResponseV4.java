/*
 * Declares a one-method contract that sends raw header and body bytes to an address, with per-call
 * context, and returns the response.
 */
package com.huawei.fit.hakuna.kernel.broker.client;

import com.huawei.fit.hakuna.kernel.broker.client.entity.RequestContext;
import com.huawei.fit.hakuna.kernel.broker.shared.entity.FitResponse;
import com.huawei.fit.hakuna.shared.entity.Address;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 向指定地址发送请求并返回响应。
 */
@Genericable("47a8ec8a3d8f46daa1f2d751ad7d6d16")
@FunctionalInterface
public interface RequestResponseV4 {
    /**
     * Holds the same identifier as the Genericable annotation value.
     */
    String GENERIC_ID = "47a8ec8a3d8f46daa1f2d751ad7d6d16";

    /**
     * The request context carries the call timeout.
     */
    FitResponse process(Address address, byte[] header, byte[] body, RequestContext requestContext);
}
