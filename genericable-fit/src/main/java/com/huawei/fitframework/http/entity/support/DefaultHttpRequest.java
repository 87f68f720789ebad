/*
 * Holds the values of one HTTP request, fixed at construction by the package-private constructor,
 * which is normally reached through builder() and DefaultHttpRequestBuilder.build(). Most getters
 * return the stored field as is. A few derive their value from headers: server host and port are
 * split out of the Host header, content length is parsed from its header, and date headers are
 * tried against several patterns. Header lookups lowercase the requested name, so they match only
 * keys that were stored in lowercase, which the builder's headers setter ensures.
 */
package com.huawei.fitframework.http.entity.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.http.entity.Cookie;
import com.huawei.fitframework.http.entity.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * 表示 {@link HttpRequest} 的默认实现。
 */
public class DefaultHttpRequest implements HttpRequest {
    /**
     * Patterns are tried in this order and the first one that parses wins; all are read with
     * English names and the GMT zone.
     */
    private static final List<String> DATE_FORMATS =
            Arrays.asList("EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss yyyy");
    /**
     * Applied to every formatter, so a pattern with no zone field, such as the third, reads its
     * value as GMT.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    /**
     * Kept lowercase because getHeader lowercases the name before the lookup.
     */
    private static final String HOST_HEADER_NAME = "host";
    private static final String HOST_SEPARATOR = ":";
    private static final String CONTENT_LENGTH_HEADER_NAME = "content-length";
    /**
     * Returned by getServerPort whenever the Host header is missing or has no port, whatever the
     * scheme.
     */
    private static final int DEFAULT_SERVER_PORT = 80;

    private final String method;
    private final String requestURI;
    private final String queryString;
    private final String protocol;
    private final String remoteAddress;
    private final int remotePort;
    private final String remoteHost;
    private final String localAddress;
    private final String localHostName;
    private final int localPort;
    private final String scheme;
    private final StringBuilder requestURL;
    private final List<Cookie> cookies;
    /**
     * Keys are lowercase when set through the builder, which is what getHeader relies on.
     */
    private final Map<String, String> headers;
    private final Map<String, List<String>> parameters;
    private final String characterEncoding;
    private final String languageTag;
    private final Set<String> languageTags;
    private final boolean secure;

    /**
     * 创建 {@link HttpRequest} 的新实例。
     *
     * @param method 表示请求方法的 {@link String}。
     * @param requestURI 表示请求的 URI 的 {@link String}。
     * @param queryString 表示请求参数的 {@link String}。
     * @param protocol 表示的请求的协议的 {@link String}。
     * @param remoteAddr 表示请求来源的地址的 {@link String}。
     * @param remotePort 表示请求来源的端口的 {@code int}。
     * @param remoteHost 表示请求来源的主机名的 {@link String}。
     * @param localAddr 表示接收请求的地址的 {@link String}。
     * @param localName 表示接收请求的主机名的 {@link String}。
     * @param localPort 表示接受请求的端口的 {@code int}。
     * @param scheme 表示协议的 {@link String}。
     * @param requestURL 表示请求的 URL 的 {@link StringBuilder}。
     * @param cookies 表示获取到的 Cookie 的 {@link List}{@code <}{@link Cookie}{@code >}。
     * @param headers 表示获取到的请求头的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     * @param parameters 表示获取到的参数的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link List}{@code <}{@link String}{@code >>}。
     * @param characterEncoding 表示字符编码的 {@link String}。
     * @param languageTag 表示请求来源的语言的 {@link String}。
     * @param languageTags 表示请求来源的语言的 {@link Set}{@code <}{@link String}{@code >}。
     * @param secure 表示是否安全请求的 {@code boolean}。
     */
    DefaultHttpRequest(String method, String requestURI, String queryString, String protocol, String remoteAddr,
            int remotePort, String remoteHost, String localAddr, String localName, int localPort, String scheme,
            StringBuilder requestURL, List<Cookie> cookies, Map<String, String> headers,
            Map<String, List<String>> parameters, String characterEncoding, String languageTag,
            Set<String> languageTags, boolean secure) {
        this.method = method;
        this.requestURI = requestURI;
        this.queryString = queryString;
        this.protocol = protocol;
        this.remoteAddress = remoteAddr;
        this.remotePort = remotePort;
        this.remoteHost = remoteHost;
        this.localAddress = localAddr;
        this.localHostName = localName;
        this.localPort = localPort;
        this.scheme = scheme;
        this.requestURL = requestURL;
        // Null collections become empty mutable ones, so the collection getters and the parameter
        // lookups never meet a null field.
        this.cookies = Optional.ofNullable(cookies).orElseGet(ArrayList::new);
        this.headers = Optional.ofNullable(headers).orElseGet(HashMap::new);
        this.parameters = Optional.ofNullable(parameters).orElseGet(HashMap::new);
        this.characterEncoding = characterEncoding;
        this.languageTag = languageTag;
        this.languageTags = Optional.ofNullable(languageTags).orElseGet(HashSet::new);
        this.secure = secure;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getRequestURI() {
        return this.requestURI;
    }

    @Override
    public String getQueryString() {
        return this.queryString;
    }

    @Override
    public String getProtocol() {
        return this.protocol;
    }

    @Override
    public String getRemoteAddress() {
        return this.remoteAddress;
    }

    @Override
    public int getRemotePort() {
        return this.remotePort;
    }

    @Override
    public String getRemoteHost() {
        return this.remoteHost;
    }

    @Override
    public String getLocalAddress() {
        return this.localAddress;
    }

    @Override
    public String getLocalHostName() {
        return this.localHostName;
    }

    @Override
    public int getLocalPort() {
        return this.localPort;
    }

    @Override
    public String getServerHostName() {
        // Returns null when there is no Host header. For example, "example.com:8080" gives
        // "example.com", and "[::1]" is returned whole.
        String host = this.getHeader(DefaultHttpRequest.HOST_HEADER_NAME);
        int separator = DefaultHttpRequest.portSeparatorIndex(host);
        if (separator >= 0) {
            return host.substring(0, separator);
        }
        return host;
    }

    @Override
    public int getServerPort() {
        String host = this.getHeader(DefaultHttpRequest.HOST_HEADER_NAME);
        int separator = DefaultHttpRequest.portSeparatorIndex(host);
        if (separator >= 0) {
            // For example, "example.com:8080" gives 8080. An empty or non-numeric port, as in
            // "example.com:", makes parseInt throw NumberFormatException.
            return Integer.parseInt(host.substring(separator + 1));
        }
        return DefaultHttpRequest.DEFAULT_SERVER_PORT;
    }

    /**
     * Finds the colon that starts a port, or returns -1. A colon counts only after the last ']',
     * so colons inside a bracketed IPv6 literal are skipped. For "[::1]" the last colon is at 2
     * and ']' is at 4, giving -1; for "[::1]:80" the colon is at 5, after ']', giving 5.
     */
    private static int portSeparatorIndex(String host) {
        if (host == null) {
            return -1;
        }
        int index = host.lastIndexOf(DefaultHttpRequest.HOST_SEPARATOR);
        return index > host.lastIndexOf(']') ? index : -1;
    }

    @Override
    public String getScheme() {
        return this.scheme;
    }

    @Override
    public StringBuilder getRequestURL() {
        return this.requestURL;
    }

    @Override
    public List<Cookie> getCookies() {
        return this.cookies;
    }

    @Override
    public String getHeader(String name) {
        // Lowercasing the name makes lookups case-insensitive against the builder's lowercased
        // keys.
        return this.headers.get(StringUtils.toLowerCase(name));
    }

    @Override
    public Set<String> getHeaderNames() {
        // Returns the map's own key set, holding the stored (lowercase) names.
        return headers.keySet();
    }

    @Override
    public int getIntHeader(String name) {
        String value = this.getHeader(name);
        // Gives -1 when the header is absent; a value that is not an integer throws
        // NumberFormatException.
        return value == null ? -1 : Integer.parseInt(value);
    }

    @Override
    public long getDateHeader(String name) {
        String value = this.getHeader(name);
        if (value == null) {
            return -1;
        }
        // Each pattern is tried lazily in list order and -1 marks a failed parse. If all three
        // fail, an IllegalArgumentException names the header.
        return DATE_FORMATS.stream()
                .map(dateFormat -> dateParse(value, dateFormat))
                .filter(formattedValue -> formattedValue != -1)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("parse date error for '" + name + "' header"));
    }

    private long dateParse(String value, String dateFormat) {
        // A new formatter per call keeps SimpleDateFormat instances unshared across threads.
        // Locale.US lets English day and month names parse whatever the default locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        simpleDateFormat.setTimeZone(GMT);
        try {
            return simpleDateFormat.parse(value).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    @Override
    public String getParameter(String name) {
        List<String> parameterValues = this.getParameterValues(name);
        // Null when the name is absent or maps to an empty list; otherwise the first value.
        return parameterValues.isEmpty() ? null : parameterValues.get(0);
    }

    @Override
    public List<String> getParameterValues(String name) {
        Map<String, List<String>> parameterMap = this.getParameterMap();
        // An unknown name yields an immutable empty list rather than null, which getParameter
        // depends on.
        if (parameterMap == null || !parameterMap.containsKey(name)) {
            return Collections.emptyList();
        }
        // Returns the stored list itself, not a copy.
        return parameterMap.get(name);
    }

    @Override
    public Set<String> getParameterNames() {
        return parameters.keySet();
    }

    @Override
    public Map<String, List<String>> getParameterMap() {
        return parameters;
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public int getContentLength() {
        long length = this.getContentLengthLong();
        // -1 passes through unchanged, and lengths beyond int range also become -1. For example,
        // 3000000000 gives -1.
        if (length == -1 || length > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) length;
    }

    @Override
    public long getContentLengthLong() {
        String length = this.getHeader(DefaultHttpRequest.CONTENT_LENGTH_HEADER_NAME);
        // A missing or blank header gives -1. Any other non-numeric text makes parseLong throw
        // NumberFormatException.
        if (StringUtils.isBlank(length)) {
            return -1;
        }
        return Long.parseLong(length);
    }

    @Override
    public Locale getLocale() {
        // A blank or missing tag gives null instead of a locale built from an empty tag.
        if (StringUtils.isBlank(languageTag)) {
            return null;
        }
        return Locale.forLanguageTag(languageTag);
    }

    @Override
    public Set<Locale> getLocales() {
        // Each stored tag is converted independently, and tags that map to equal locales collapse
        // in the result set. With no tags the set is empty.
        return languageTags.stream().map(Locale::forLanguageTag).collect(Collectors.toSet());
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    /**
     * 获取用于构建 {@link DefaultHttpRequest} 的对象。
     *
     * @return 表示内置构件的 {@link DefaultHttpRequestBuilder}。
     */
    public static DefaultHttpRequestBuilder builder() {
        // Each call returns a fresh builder, so separate request builds never share state.
        return new DefaultHttpRequestBuilder();
    }
}
