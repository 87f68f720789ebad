package com.huawei.fitframework.http.entity;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 表示一个HTTP请求的结构。
 */
public interface HttpRequest {
    /**
     * 获取请求方法。
     *
     * @return 表示HTTP请求方法的 {@link String}。
     */
    String getMethod();

    /**
     * 获取请求的URI。
     *
     * @return 表示HTTP请求的URI的 {@link String}。
     */
    String getRequestURI();

    /**
     * 获取请求的参数。
     *
     * @return 表示HTTP请求的参数的 {@link String}。
     */
    String getQueryString();

    /**
     * 获取HTTP请求协议类型。
     *
     * @return 表示HTTP请求协议类型的 {@link String}。
     */
    String getProtocol();

    /**
     * 获取远程客户端地址。
     *
     * @return 表示远程客户端地址的 {@link String}。
     */
    String getRemoteAddress();

    /**
     * 获取远程客户端端口。
     *
     * @return 表示远程客户端端口的 {@code int}。
     */
    int getRemotePort();

    /**
     * 获取远程客户端主机名。
     *
     * @return 表示远程客户端主机名的 {@link String}。
     */
    String getRemoteHost();

    /**
     * 获取本地连接地址。
     *
     * @return 表示HTTP请求发送的本地连接地址的 {@link String}。
     */
    String getLocalAddress();

    /**
     * 获取本地连接主机名。
     *
     * @return 表示HTTP请求发送的本地连接主机名的 {@link String}。
     */
    String getLocalHostName();

    /**
     * 获取客户端连接端口。
     *
     * @return 表示HTTP请求发送的本地连接端口的 {@code int}。
     */
    int getLocalPort();

    /**
     * 获取服务器主机名。
     *
     * @return 表示服务器主机名的 {@link String}。
     */
    String getServerHostName();

    /**
     * 获取服务器端口。
     *
     * @return 表示服务器端口的 {@code int}。
     */
    int getServerPort();

    /**
     * 获取HTTP请求协议。
     *
     * @return 表示HTTP请求协议的 {@link String}。
     */
    String getScheme();

    /**
     * 获取所请求的资源（在{@code URL}中）的部分，从协议名到{@code HTTP}请求第一行中的查询字符串。
     * 在可能的情况下，服务器应该在{@code HTTP}请求的第一行重构URL。
     *
     * @return 表示被请求的{@code URL}的 {@link StringBuilder}。
     */
    StringBuilder getRequestURL();

    /**
     * 获取请求内所有Cookie。
     *
     * @return 表示所有的Cookie信息的 {@link List}{@code <}{@link Cookie}{@code >}。
     */
    List<Cookie> getCookies();

    /**
     * 根据请求头信息名获取请求头内容。
     *
     * @param name 表示请求头信息名的 {@link String}。
     * @return 表示请求头内容的 {@link String}。
     */
    String getHeader(String name);

    /**
     * 获取HTTP请求头信息名的集合。
     *
     * @return 表示请求头信息名的 {@link Set}{@code <}{@link String}{@code >}。
     */
    Set<String> getHeaderNames();

    /**
     * 根据HTTP请求头信息名获取整型的请求头值的内容。
     *
     * @param name 表示请求头信息名的 {@link String}。
     * @return 表示请求头的值的 {@code int} 内容。
     */
    int getIntHeader(String name);

    /**
     * 根据HTTP请求头信息名获取日期内容。
     *
     * @param name 表示请求头信息名的 {@link String}。
     * @return 表示请求头内容的 {@code long} 内容。
     */
    long getDateHeader(String name);

    /**
     * 获取请求参数。
     *
     * @param name 表示参数内容名称的 {@link String}。
     * @return 表示参数的第一个值的 {@link String}。
     */
    String getParameter(String name);

    /**
     * 获取请求指定参数的内容列表。
     *
     * @param name 表示参数内容名称的 {@link String}。
     * @return 表示参数内容名称对应的参数值列表的 {@link List}{@code <}{@link String}{@code >}。
     */
    List<String> getParameterValues(String name);

    /**
     * 获取所有请求参数。
     *
     * @return 表示所有的参数内容名称的 {@link Set}{@code <}{@link String}{@code >}。
     */
    Set<String> getParameterNames();

    /**
     * 获取所有的参数对Map。
     *
     * @return 表示参数内容的 {@link Map}{@code <}{@link String}{@code , }{@link List}{@code <}{@link String}{@code >>}。
     */
    Map<String, List<String>> getParameterMap();

    /**
     * 获取请求体中内容的编码方式。
     *
     * @return 表示请求体中内容的编码方式的 {@link String}。
     */
    String getCharacterEncoding();

    /**
     * 获取请求中的内容长度。
     *
     * @return 表示请求中的内容长度的 {@code int} 值。
     */
    int getContentLength();

    /**
     * 获取请求中的内容长度
     *
     * @return 表示请求中的内容长度的 {@code long} 值。
     */
    long getContentLengthLong();

    /**
     * 读取请求语言类型。
     *
     * @return 表示请求语言类型的 {@link Locale}。
     */
    Locale getLocale();

    /**
     * 获取请求语言类型列表。
     *
     * @return 表示请求语言类型列表的 {@link Set}{@code <}{@link Locale}{@code >}。
     */
    Set<Locale> getLocales();

    /**
     * 判断是否是安全的请求方式。
     *
     * @return 如果是安全请求返回{@code true}，否则返回{@code false}。
     */
    boolean isSecure();
}
