/*
 * Rebuilds the current HTTP request from a JSON snapshot kept in the global context. get reads the
 * JSON text stored under the HTTP_REQUEST key and deserializes it into a map. map2HttpRequest
 * copies each entry into a DefaultHttpRequest builder, and buildCookies and buildCookie turn the
 * nested cookie list into Cookie objects. The injected collaborators are the only state, so each
 * call builds a new request.
 */
package com.huawei.fitframework.http.supplier.support;

import com.huawei.fit.sdk.context.GetGlobalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.http.entity.Cookie;
import com.huawei.fitframework.http.entity.HttpRequest;
import com.huawei.fitframework.http.entity.support.DefaultHttpRequest;
import com.huawei.fitframework.http.supplier.HttpRequestSupplier;
import com.huawei.fitframework.serialization.JsonSerializer;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 为 {@link HttpRequestSupplier} 提供默认实现。
 */
@Fitable
public class DefaultHttpRequestSupplier implements HttpRequestSupplier {
    /**
     * Key passed to the global context lookup in get.
     */
    private static final String HTTP_REQUEST = "HTTP_REQUEST";
    private final GetGlobalContext getGlobalContext;
    private final JsonSerializer jsonSerializer;

    DefaultHttpRequestSupplier(@Fit GetGlobalContext getGlobalContext, @Fit JsonSerializer jsonSerializer) {
        this.getGlobalContext = getGlobalContext;
        this.jsonSerializer = jsonSerializer;
    }

    /**
     * 获取 {@link HttpRequest}。
     *
     * @return 表示 {@link HttpRequest} 的对象。
     */
    @SuppressWarnings("unchecked")
    @Override
    public HttpRequest get() {
        String requestJson = this.getGlobalContext.process(HTTP_REQUEST);
        // The keys read from this map are the JSON field names, which differ from some builder
        // names: remoteAddress feeds remoteAddr and localHostName feeds localName.
        Map<String, Object> httpRequestMap = this.jsonSerializer.deserialize2Map(requestJson);
        return this.map2HttpRequest(httpRequestMap);
    }

    /**
     * Values are cast without checks, so each map value must already have the type its builder
     * method expects.
     */
    private HttpRequest map2HttpRequest(Map<String, Object> httpRequestMap) {
        // A null map makes get return null instead of a request.
        if (httpRequestMap == null) {
            return null;
        }
        // String.valueOf turns a missing requestURL into the text "null" rather than a null value.
        // languageTags is copied into a HashSet, so duplicate tags collapse, and the key must be
        // present because a HashSet cannot be built from null.
        return DefaultHttpRequest.builder()
                .method(ObjectUtils.cast(httpRequestMap.get("method")))
                .requestURI(ObjectUtils.cast(httpRequestMap.get("requestURI")))
                .queryString(ObjectUtils.cast(httpRequestMap.get("queryString")))
                .protocol(ObjectUtils.cast(httpRequestMap.get("protocol")))
                .remoteAddr(ObjectUtils.cast(httpRequestMap.get("remoteAddress")))
                .remotePort(ObjectUtils.cast(httpRequestMap.get("remotePort")))
                .remoteHost(ObjectUtils.cast(httpRequestMap.get("remoteHost")))
                .localAddr(ObjectUtils.cast(httpRequestMap.get("localAddress")))
                .localName(ObjectUtils.cast(httpRequestMap.get("localHostName")))
                .localPort(ObjectUtils.cast(httpRequestMap.get("localPort")))
                .scheme(ObjectUtils.cast(httpRequestMap.get("scheme")))
                .requestURL(new StringBuilder(String.valueOf(httpRequestMap.get("requestURL"))))
                .cookies(this.buildCookies(httpRequestMap.get("cookies")))
                .headers(ObjectUtils.cast(httpRequestMap.get("headers")))
                .parameters(ObjectUtils.cast(httpRequestMap.get("parameters")))
                .characterEncoding(ObjectUtils.cast(httpRequestMap.get("characterEncoding")))
                .languageTag(ObjectUtils.cast(httpRequestMap.get("languageTag")))
                .languageTags(new HashSet<>(ObjectUtils.<Collection<String>>cast(httpRequestMap.get("languageTags"))))
                .secure(ObjectUtils.cast(httpRequestMap.get("secure")))
                .build();
    }

    private List<Cookie> buildCookies(Object cookies) {
        // The cookies entry must be a list of maps and must be present, since the list is streamed
        // directly.
        List<Map<String, Object>> cookieList = ObjectUtils.cast(cookies);
        // The cookies keep their list order because each map is converted in turn.
        return cookieList.stream().map(this::buildCookie).collect(Collectors.toList());
    }

    private Cookie buildCookie(Map<String, Object> cookieMap) {
        // Unlike the request-level address keys, the cookie keys use the same names as the Cookie
        // builder methods.
        return Cookie.builder()
                .comment(ObjectUtils.cast(cookieMap.get("comment")))
                .domain(ObjectUtils.cast(cookieMap.get("domain")))
                .maxAge(ObjectUtils.cast(cookieMap.get("maxAge")))
                .path(ObjectUtils.cast(cookieMap.get("path")))
                .secure(ObjectUtils.cast(cookieMap.get("secure")))
                .name(ObjectUtils.cast(cookieMap.get("name")))
                .value(ObjectUtils.cast(cookieMap.get("value")))
                .version(ObjectUtils.cast(cookieMap.get("version")))
                .build();
    }
}
