package com.huawei.fitframework.broker.server.entity;

import com.huawei.fitframework.core.common.util.Validation;

import lombok.Getter;

/**
 * 表示服务器端请求的响应的原始数据。
 *
 */
@Getter
public class RawResponse {
    /**
     * 表示响应的元数据。
     */
    private final byte[] metadata;

    /**
     * 表示响应的数据。
     */
    private final byte[] data;

    /**
     * 创建 {@link RawResponse} 的实例。
     *
     * @param metadata 表示元数据的 {@code byte[]}。
     * @param data 表示数据的 {@code byte[]}。
     * @throws IllegalArgumentException 当 {@code metadata} 为 {@code null} 时。
     */
    public RawResponse(byte[] metadata, byte[] data) {
        // metadata is required, while data is not checked and may be null.
        this.metadata = Validation.notNull(metadata, "No metadata.");
        this.data = data;
    }
}
