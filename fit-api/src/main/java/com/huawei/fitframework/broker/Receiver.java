/*
 * Defines the entry point that turns a raw request into a raw response.
 */
package com.huawei.fitframework.broker;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.server.entity.RawResponse;

/**
 * 表示框架中的数据处理插件。
 *
 */
@Genericable
public interface Receiver {
    /**
     * Request metadata and request data arrive as separate byte arrays.
     */
    RawResponse receive(byte[] requestMetadata, byte[] requestData);
}
