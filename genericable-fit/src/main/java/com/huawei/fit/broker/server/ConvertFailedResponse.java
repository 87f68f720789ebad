package com.huawei.fit.broker.server;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 转换失败响应的扩展点
 */
@Genericable("995fa7c6b28a4a419904e08564d601ac")
@FunctionalInterface
public interface ConvertFailedResponse {
    // fit扩展点的genericId
    String GENERIC_ID = "995fa7c6b28a4a419904e08564d601ac";

    /**
     * 转换失败响应
     *
     * @param entityBody 响应体
     * @param statusCode 状态码
     * @param reason 原因
     * @return 转换后的响应
     */
    String process(String entityBody, Integer statusCode, String reason);
}
