/*
 * Names the two forms a call argument can take and resolves their text to one, defaulting to a
 * plain parameter.
 */
package com.huawei.fit.plugin.gateway.entity;

import java.util.Arrays;

import lombok.AllArgsConstructor;

/**
 * 表示请求入参的形式
 *
 */
@AllArgsConstructor
public enum ParamTypeEnum {
    /** 请求参数 **/
    PARAM("param"),
    /** 内部云函数的上下文 **/
    CONTEXT("context"),;

    private final String type;

    /**
     * 按类型值查找，找不到时返回PARAM
     *
     * @param type type
     * @return ParamTypeEnum
     */
    public static ParamTypeEnum getOrDefault(String type) {
        // Case-sensitive match; null or unknown text such as "ctx" yields PARAM.
        return Arrays.stream(values()).filter(value -> value.type.equals(type)).findAny().orElse(PARAM);
    }
}
