package com.huawei.fit.plugin.gateway.workflow.service;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * 表示提取 HTTP 请求信息的提取器。
 */
@Genericable
public interface HttpRequestExtractor {
    /**
     * 提取 Http 请求的原始消息体。
     *
     * @param request 表示 HTTP 请求的 {@link HttpServletRequest}。
     * @return 表示 HTTP 请求原始消息体的字节数组。
     */
    byte[] extractRawBody(HttpServletRequest request);

    /**
     * 提取 Http 请求的复合消息体。
     *
     * @param request 表示 HTTP 请求的 {@link HttpServletRequest}。
     * @return 表示 HTTP 请求复合消息体的 {@link Part} 列表。
     */
    List<Part> extractMultiPartBody(HttpServletRequest request);

    /**
     * 从 HTTP 的基础信息中提取定义的参数。
     *
     * @param paramMapping 表示参数定义的 {@link ParamMapping}。
     * @param httpContext 表示 HTTP 基础信息的 {@link HttpContext}。
     * @return 表示抽取后参数的 {@link Object}。
     */
    Object extractParam(ParamMapping paramMapping, HttpContext httpContext);
}
