package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 扩展点路由信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RouteConfig {
    /**
     * 默认fitableId
     */
    private String defaultFitableId;

    /**
     * 动态转发fitableId
     */
    private String dynamicFitableId;

    /**
     * 转发规则实体
     */
    private RuleRouteConfig rule;
}
