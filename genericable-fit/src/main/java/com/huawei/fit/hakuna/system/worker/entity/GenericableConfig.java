package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 扩展点配置信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GenericableConfig {
    /**
     * 扩展点id
     */
    private String id;

    /**
     * 扩展点名称
     */
    private String name;

    /**
     * 扩展点类型
     */
    private String type;

    /**
     * 路由信息
     */
    private RouteConfig route;

    /**
     * 标签
     */
    private List<String> tags;

    /**
     * 参数配置
     */
    private List<GenericableParamConfig> params;

    /**
     * 实现配置
     */
    private List<FitableConfig> fitables;
}
