/*
 * Immutable candidate implementation that route filters match on. AliasFilter tests aliases, and
 * FitableIdFilter compares fitableId.
 */
package com.huawei.fitframework.broker.client.filter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * 表示路由时可供选择的服务实现。
 */
@Getter
@AllArgsConstructor
@ToString
public class Fitable {
    private final String genericableId;
    private final String fitableId;
    private final List<String> aliases;
    private final boolean isDefault;
}
