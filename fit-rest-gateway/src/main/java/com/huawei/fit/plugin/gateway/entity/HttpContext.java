package com.huawei.fit.plugin.gateway.entity;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import lombok.Builder;
import lombok.Getter;

/**
 * 将HttpServletRequest等属性封装，便于进行传参
 *
 */
@Getter
@Builder
public class HttpContext {
    /** HTTP请求 **/
    private final HttpServletRequest request;

    /** HTTP响应 **/
    private final HttpServletResponse response;

    /** 要传递到下游的header key **/
    private final List<String> ttlHeaderKeys;

    /** 默认的ttlTimes数 **/
    private final String ttlDefaultTimes;

    /** Path Variables **/
    private final Map<String, String> pathVariables;

    /** body的原始字符串 **/
    private final String rawBody;

    /** binary类型body的原始字节 **/
    private final byte[] binaryBody;

    /** body的全部part信息 **/
    private final List<Part> parts;
}
