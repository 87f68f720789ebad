/*
 * Groups the call info, the call result, the value from the before step and a trust stage for
 * AspectHandler.
 */
package com.huawei.fitframework.aspect;

import com.huawei.fitframework.trust.TrustStage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * 为 {@link AspectHandler} 提供上下文信息。
 *
 */
@Data
@AllArgsConstructor
@RequiredArgsConstructor
public class AspectContext<T> {
    private final AspectCallInfo aspectCallInfo;

    private AspectCallResult result;

    private T beforeValue;

    private TrustStage trustStage;
}
