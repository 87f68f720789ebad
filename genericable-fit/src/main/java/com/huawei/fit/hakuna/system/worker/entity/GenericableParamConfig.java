package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 扩展点参数配置信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GenericableParamConfig {
    /**
     * 参数名称
     */
    private String name;

    /**
     * 参数位置
     */
    private Integer index;

    /**
     * 参数类型
     */
    private String type;

    /**
     * 参数的标签器
     */
    private List<TaggerConfig> taggers;
}
