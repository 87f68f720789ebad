package com.huawei.fitframework.http.supplier;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.http.entity.HttpRequest;

/**
 * 表示当前HTTP请求的提供者。
 */
@Genericable
public interface HttpRequestSupplier {
    /**
     * 获取当前的HTTP请求。
     *
     * @return 表示当前HTTP请求的 {@link HttpRequest}。
     */
    HttpRequest get();
}
