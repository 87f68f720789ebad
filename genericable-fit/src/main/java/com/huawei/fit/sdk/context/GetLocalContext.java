package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 获取local上下文信息的分发器.
 *
 */
@Genericable("82afb205486c4f11bf3d2ce2edd2f31d")
@FunctionalInterface
public interface GetLocalContext {
    /**
     * 表示泛服务的唯一标识.
     */
    String GENERIC_ID = "82afb205486c4f11bf3d2ce2edd2f31d";

    /**
     * 获取local上下文信息.
     *
     * @param key 上下文的 key.
     * @return 表示上下文内容的 {@link String}.
     */
    String process(String key);
}
