package com.huawei.fitframework.core.common.util;

import java.util.UUID;

/**
 * 为 UUID 提供工具方法。
 */
public final class UuidUtils {
    private UuidUtils() {}

    /**
     * 生成随机 UUID 的字符串，形如 {@code 123e4567-e89b-42d3-a456-426614174000}。
     *
     * @return 表示随机 UUID 的 {@link String}。
     */
    public static String randomUuidString() {
        return UUID.randomUUID().toString();
    }
}
