package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Worker
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Worker {
    /**
     * 地址列表
     */
    private List<Address> addresses;

    /**
     * worker服务实例id
     */
    private String id;

    /**
     * 过期时间
     */
    private Integer expire;

    /**
     * 环境信息
     */
    private String environment;
}
