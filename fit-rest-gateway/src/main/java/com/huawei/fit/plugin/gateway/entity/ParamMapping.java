package com.huawei.fit.plugin.gateway.entity;

import com.huawei.fit.plugin.gateway.enums.HttpParamType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 参数映射关系
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ParamMapping {
    /** HttpParamType **/
    private HttpParamType from;

    /** 入参必须有个key对应从哪里取参 **/
    private String fromKey;

    /** 内部泛化调用时，变量名 **/
    private String toKey;

    /** 默认值 **/
    private String defaultValue;

    /** 内部泛化调用时，参数类型 **/
    private ParamTypeEnum to;

    /** 内部泛化调用时，参数位置 **/
    private Integer index;
}
