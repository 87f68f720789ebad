package com.huawei.fit.plugin.gateway.workflow.service;

import com.huawei.fit.hakuna.system.shared.entity.StringResponse;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示 HTTP 响应处理器。
 */
@Genericable
public interface HttpResponseHandler {
    /**
     * 处理执行异常。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @param throwable 表示异常信息的 {@link Throwable}。
     * @param restMapping 表示请求路由配置的 {@link RestMapping}。
     * @return 表示处理响应的 {@link String}。
     */
    String handleError(String requestId, Throwable throwable, RestMapping restMapping);

    /**
     * 处理响应为空的情况。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @param virtualAddress 表示服务虚拟地址的 {@link String}。
     * @return 表示处理响应的 {@link String}。
     */
    String handleCorrectResponse(String requestId, String virtualAddress);

    /**
     * 转换响应结果。
     *
     * @param convertedData 表示转换后结果的 {@link StringResponse}。
     * @param restMapping 表示请求路由配置的 {@link RestMapping}。
     * @return 表示处理响应的 {@link String}。
     */
    String convertResponse(StringResponse convertedData, RestMapping restMapping);
}
