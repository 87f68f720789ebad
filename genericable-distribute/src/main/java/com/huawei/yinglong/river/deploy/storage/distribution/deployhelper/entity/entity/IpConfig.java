package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ip配置实体
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class IpConfig {
    /**
     * 登录使用的当前ip
     */
    private String currentIp;

    /**
     * 更改后的ip
     */
    private String targetIp;

    /**
     * 网络掩码或前缀
     */
    private String netMaskOrPrefix;

    /**
     * 网关
     */
    private String gateway;

    /**
     * 登录使用的用户名
     */
    private String userName;
}
