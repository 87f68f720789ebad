package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 扩展点自定义配置信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FitableConfig {
    /**
     * 扩展点id
     */
    private String id;

    /**
     * 扩展点 别名
     */
    private List<String> aliases;

    /**
     * 版本标识
     */
    private List<String> tags;

    /**
     * 降级fitableId
     */
    private String degradation;
}
