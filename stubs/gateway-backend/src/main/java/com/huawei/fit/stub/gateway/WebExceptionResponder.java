/*
 * 替代说明：本文件替代业务方提供的 Web 异常处理服务（泛服务 HandleWebException，685271b69c81495883f1ca30b1edc1e1），
 * 该服务不在本工程中；这里由异常信息直接构建 Web 响应。
 */

package com.huawei.fit.stub.gateway;

import com.huawei.fit.hakuna.system.exception.HandleWebException;
import com.huawei.fit.hakuna.system.exception.entity.WebExceptionInfo;
import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.MapBuilder;
import com.huawei.fitframework.serialization.JsonSerializer;

/**
 * 表示 Web 异常处理服务的替身。
 */
@FitableSuite
public class WebExceptionResponder {
    private final JsonSerializer serializer;

    /**
     * 使用 JSON 序列化器初始化 {@link WebExceptionResponder}。
     *
     * @param serializer 表示 JSON 序列化器的 {@link JsonSerializer}。
     */
    public WebExceptionResponder(JsonSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * 由异常构建 Web 响应：异常码作为 HTTP 状态码，异常的其余属性作为响应头，响应体为异常码和异常信息的 JSON。
     *
     * @param info 表示异常信息的 {@link WebExceptionInfo}。
     * @return 表示 Web 响应的 {@link WebResponse}。
     */
    @Fitable(generic = HandleWebException.class, id = "cf79312d1c5a49e7b15dea6746b19ecd")
    public WebResponse handle(WebExceptionInfo info) {
        return WebResponse.builder()
                .httpCode(info.getCode())
                .responseHeaders(info.getProperties())
                .responseBody(this.serializer.serialize(MapBuilder.<String, Object>get()
                        .put("code", info.getCode())
                        .put("message", info.getDetailMessage())
                        .build()))
                .build();
    }
}
