/*
 * Pairs one Target with the serialization formats it accepts, set once through the constructor.
 */
package com.huawei.fitframework.broker.client.filter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 表示服务实现的一个调用目标及其支持的序列化格式。
 */
@Getter
@AllArgsConstructor
public class FitableTarget {
    private final List<Integer> formats;
    private final Target target;
}
