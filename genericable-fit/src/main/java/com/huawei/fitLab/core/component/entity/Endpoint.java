package com.huawei.fitLab.core.component.entity;

import com.huawei.fit.hakuna.shared.entity.Address;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 端点规格
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Endpoint {
    /**
     * 访问地址
     */
    private Address address;
    /**
     * 协议类型
     */
    private Integer protocol;
    /**
     * 序列化格式
     */
    private List<Integer> serializeFormats;
    /**
     * 环境范围
     */
    private String environment;
    /**
     * 端点权重
     */
    private Integer weight;
}
