package com.huawei.fitframework.aspect;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 为链路追踪提供生成下一个节点的能力
 *
 */
@Genericable
public interface TraceSpanHandler {
    /**
     * 将下一个 span 索引放到上下文里。
     */
    void nextSpanIndexToContext();
}
