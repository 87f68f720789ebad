package com.huawei.yinglong.drop.entity.rest.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口处理结果：错误码（0 为成功）、描述和建议
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Result {
    /**
     * 错误码，0 表示成功
     */
    private int code;

    /**
     * 结果描述
     */
    private String description;

    /**
     * 处理建议
     */
    private String suggestion;
}
