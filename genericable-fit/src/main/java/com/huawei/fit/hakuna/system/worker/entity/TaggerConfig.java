package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 参数标签器配置信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TaggerConfig {
    /**
     * 标签器id
     */
    private String id;

    /**
     * 标签
     */
    private String tag;

    /**
     * 规则id
     */
    private String ruleId;
}
