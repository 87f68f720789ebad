package com.huawei.fit.plugin.gateway.config;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 表示 Http 配置项。
 *
 */
@Genericable
public interface HttpConfig {
    /**
     * 获取当前的允许解析 Post 请求体的扩展名。
     *
     * @return 表示当前的允许解析 Post 请求体的扩展名的字符串的 {@link List}{@code <}{@link String}{@code >}。
     */
    List<String> getAllowedPostExtensionList();
}
