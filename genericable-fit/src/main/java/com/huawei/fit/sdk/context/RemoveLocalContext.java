package com.huawei.fit.sdk.context;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 移除本地存储的Context。
 */
@Genericable("46c2fca9f9394ad19aaad563ee009e02")
@FunctionalInterface
public interface RemoveLocalContext {
    String GENERIC_ID = "46c2fca9f9394ad19aaad563ee009e02";

    /**
     * 移除指定标识的上下文。
     *
     * @param id 表示上下文标识的 {@link String}。
     * @return 表示是否移除成功的 {@link Boolean}。
     */
    Boolean process(String id);
}
