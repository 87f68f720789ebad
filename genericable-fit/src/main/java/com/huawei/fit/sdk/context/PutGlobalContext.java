package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * Boolean putGlobalContext(String key, String value)
 */
@FunctionalInterface
@Genericable("bc3e4e7d642e4acb8a48fb28cf74376f")
public interface PutGlobalContext {
    /**
     * generic id
     */
    String GENERIC_ID = "bc3e4e7d642e4acb8a48fb28cf74376f";

    /**
     * 设置key对应value
     * @param key context key
     * @param value context value
     */
    Boolean process(String key, String value);
}
