/*
 * Declares a single-method invocation contract, tagged with a fixed generic id, that takes request
 * text, an invoke type and options and returns text.
 */
package com.huawei.fit.hakuna.kernel.broker.client;

import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeOptions;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 接口 的通用调用。
 *
 */
@Genericable(GenericInvokeV3.GENERIC_ID)
@FunctionalInterface
public interface GenericInvokeV3 {
    /**
     * The annotation on this interface references this constant.
     */
    String GENERIC_ID = "8dd312b496994c38b8629bb25cfc6bc9";

    /**
     * The options carry a worker id, an alias and a timeout.
     */
    String process(String requestInfo, String invokeType, GenericInvokeOptions invokeOptions);
}
