package com.huawei.fitframework.broker.server.http;

import com.huawei.fitframework.annotation.Genericable;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

import javax.servlet.Filter;

/**
 * 表示向 HTTP 服务器提供过滤器的组件。
 */
@Genericable
public interface FitFilterSupplier {
    /**
     * 获取待注册的过滤器。
     *
     * @return 表示过滤器的 {@link Filter}。
     */
    Filter filter();

    /**
     * 获取过滤器的名称，在同一服务器中唯一。
     *
     * @return 表示名称的 {@link String}。
     */
    String filterName();

    /**
     * 获取过滤器的类名。
     *
     * @return 表示类名的 {@link String}。
     */
    String filterClassName();

    /**
     * 获取过滤器的初始化参数。
     *
     * @return 表示初始化参数的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    Map<String, String> parameters();

    /**
     * 获取解码 URL 模式所用的字符集。
     *
     * @return 表示字符集的 {@link Charset}。
     */
    Charset charset();

    /**
     * 获取过滤器匹配的 URL 模式。
     *
     * @return 表示 URL 模式的 {@link Collection}{@code <}{@link String}{@code >}。
     */
    Collection<String> urlPattern();

    /**
     * 获取过滤器的顺序，值越小越靠前。
     *
     * @return 表示顺序的 {@code int}。
     */
    int getOrder();
}
