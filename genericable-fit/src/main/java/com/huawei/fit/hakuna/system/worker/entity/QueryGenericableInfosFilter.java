/*
 * Holds the filter passed to QueryGenericableInfos.process; build it with the builder or the
 * no-arg constructor and setters, because the all-args constructor is private.
 */
package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询GenericableInfo时使用的过滤条件.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class QueryGenericableInfosFilter {
    private String type;

    private String packagePrefix;
}
