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
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param throwable 表示异常信息的 {@link Throwable}。
     * @param restMapping 表示请求路由配置的 {@link RestMapping}。
     * @return 表示处理响应的 {@link String}。
     */
    String handleError(String genericableId, Throwable throwable, RestMapping restMapping);

    /**
     * 处理响应为空的情况。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @param response 表示已转换的响应的 {@link String}。
     * @return 表示处理响应的 {@link String}。
     */
    String handleCorrectResponse(String genericableId, String response);

    /**
     * 转换响应结果。
     *
     * @param response 表示未经转换的调用结果的 {@link StringResponse}。
     * @param restMapping 表示请求路由配置的 {@link RestMapping}。
     * @return 表示处理响应的 {@link String}。
     */
    String convertResponse(StringResponse response, RestMapping restMapping);
}
