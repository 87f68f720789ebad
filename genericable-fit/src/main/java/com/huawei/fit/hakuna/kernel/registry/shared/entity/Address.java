package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表示 worker 在一个主机上的地址及其端点列表。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Address {
    /**
     * 主机地址
     */
    private String host;

    /**
     * 端点列表
     */
    private List<Endpoint> endpoints;
}
