package com.huawei.fit.hakuna.kernel.broker.client.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 请求上下文对象
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RequestContext {
    /**
     * 调用超时时间
     */
    private Long timeout;
}
