package com.huawei.fit.registry.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 表示服务进程对外提供服务的地址。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Address {
    /**
     * 进程标识
     */
    private String id;

    /**
     * 主机地址
     */
    private String host;

    /**
     * 端口
     */
    private Integer port;

    /**
     * 协议
     */
    private Integer protocol;

    /**
     * 支持的序列化格式
     */
    private List<Integer> formats;

    /**
     * 环境信息
     */
    private String environment;
}
