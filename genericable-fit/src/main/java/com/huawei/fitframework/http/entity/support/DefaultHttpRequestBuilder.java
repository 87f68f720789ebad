package com.huawei.fitframework.http.entity.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.http.entity.Cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 表示 {@link DefaultHttpRequest} 默认的内置构件。
 */
public class DefaultHttpRequestBuilder {
    /**
     * Fields never set reach the constructor as null, 0 or false. Only cookies, headers,
     * parameters and languageTags are then replaced by empty collections.
     */
    private String method;
    private String requestURI;
    private String queryString;
    private String protocol;
    private String remoteAddr;
    /**
     * Stays 0 if remotePort is never called; the same holds for localPort.
     */
    private int remotePort;
    private String remoteHost;
    private String localAddr;
    private String localName;
    private int localPort;
    private String scheme;
    private StringBuilder requestURL;
    private List<Cookie> cookies;
    private Map<String, String> headers;
    private Map<String, List<String>> parameters;
    private String characterEncoding;
    private String languageTag;
    private Set<String> languageTags;
    /**
     * Stays false if secure is never called.
     */
    private boolean secure;

    /**
     * 设置 {@link HttpRequest} 的请求方法。
     *
     * @param method 表示请求方法的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder method(String method) {
        this.method = method;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的请求 URI。
     *
     * @param requestURI 表示请求的 URI 的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder requestURI(String requestURI) {
        this.requestURI = requestURI;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的请求参数。
     *
     * @param queryString 表示请求参数的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder queryString(String queryString) {
        this.queryString = queryString;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的协议。
     *
     * @param protocol 表示的请求的协议的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder protocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的 IP 地址。
     *
     * @param remoteAddr 表示请求来源的地址的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder remoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的端口。
     *
     * @param remotePort 表示请求来源的端口的 {@code int}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder remotePort(int remotePort) {
        this.remotePort = remotePort;
        return this;
    }

    /**
     * 设置请求来源的主机名。
     *
     * @param remoteHost 表示请求来源的主机名的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder remoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的本地地址。
     *
     * @param localAddr 表示接收请求的地址的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder localAddr(String localAddr) {
        this.localAddr = localAddr;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的本地主机名。
     *
     * @param localName 表示接收请求的主机名的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder localName(String localName) {
        this.localName = localName;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的端口。
     *
     * @param localPort 表示接受请求的端口的 {@code int}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder localPort(int localPort) {
        this.localPort = localPort;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的协议。
     *
     * @param scheme 表示协议的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的 URL。
     *
     * @param requestURL 表示请求的 URL 的 {@link StringBuilder}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder requestURL(StringBuilder requestURL) {
        this.requestURL = requestURL;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的请求 Cookie。
     *
     * @param cookies 表示 Cookie 列表的 {@link List}{@code <}{@link Cookie}{@code >}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder cookies(List<Cookie> cookies) {
        // Stored as given and not copied. Null becomes an empty list when the request is built.
        this.cookies = cookies;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的请求头。
     *
     * @param headers 表示请求头的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder headers(Map<String, String> headers) {
        // Keys are lowercased here so that getHeader, which lowercases its argument, finds
        // "Content-Length" under "content-length". A null map becomes an empty one. Each call
        // replaces earlier headers instead of merging with them.
        this.headers = Optional.ofNullable(headers).map(this::toLowerCase).orElseGet(HashMap::new);
        return this;
    }

    private Map<String, String> toLowerCase(Map<String, String> headers) {
        // Collectors.toMap throws IllegalStateException when two keys differ only in case, such as
        // "Host" and "host", and NullPointerException on a null value.
        return headers.entrySet()
                .stream()
                .collect(Collectors.toMap(entry -> StringUtils.toLowerCase(entry.getKey()), Map.Entry::getValue));
    }

    /**
     * 设置 {@link HttpRequest} 的请求参数。
     *
     * @param parameters 表示请求参数的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link List}{@code <}{@link String}{@code >>}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder parameters(Map<String, List<String>> parameters) {
        // Stored as given and not copied, and null becomes an empty map at build time. Name
        // lookups here are case-sensitive, unlike header lookups.
        this.parameters = parameters;
        return this;
    }

    /**
     * 设置 {@link HttpRequest} 的字符编码。
     *
     * @param characterEncoding 表示字符编码的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder characterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
        return this;
    }

    /**
     * 设置语言标签的字符串。
     *
     * @param languageTag 表示语言的 {@link String}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder languageTag(String languageTag) {
        this.languageTag = languageTag;
        return this;
    }

    /**
     * 设置语言标签的字符串列表。
     *
     * @param languageTags 表示语言的 {@link Set}{@code <}{@link String}{@code >}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder languageTags(Set<String> languageTags) {
        // Stored as given and not copied. Null becomes an empty set at build time.
        this.languageTags = languageTags;
        return this;
    }

    /**
     * 设置是否安全请求。
     *
     * @param secure 表示是否安全请求的 {@code boolean}。
     * @return 表示 {@link DefaultHttpRequestBuilder} 的实例。
     */
    public DefaultHttpRequestBuilder secure(boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * 根据已设置的内容来构建 {@link DefaultHttpRequest} 实例对象。
     *
     * @return 表示已设置内容的 {@link DefaultHttpRequest} 的实例。
     */
    public DefaultHttpRequest build() {
        // Each call makes a new request, but requests from one builder share the same list, maps,
        // set and StringBuilder. Changing one of them changes what the others see.
        return new DefaultHttpRequest(this.method,
                this.requestURI,
                this.queryString,
                this.protocol,
                this.remoteAddr,
                this.remotePort,
                this.remoteHost,
                this.localAddr,
                this.localName,
                this.localPort,
                this.scheme,
                this.requestURL,
                this.cookies,
                this.headers,
                this.parameters,
                this.characterEncoding,
                this.languageTag,
                this.languageTags,
                this.secure);
    }
}
