package com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity;

import com.huawei.yinglong.drop.entity.auth.entity.LoginUser;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.AuthStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备缓存中的服务器
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Server {
    /**
     * 服务器uid
     */
    private String uid;

    /**
     * 型号
     */
    private String model;

    /**
     * 产品名
     */
    private String productName;

    /**
     * BMC IP
     */
    private String bmcIp;

    /**
     * BMC登录用户
     */
    private LoginUser loginUser;

    /**
     * BMC认证状态
     */
    private AuthStatus bmcAuthStatus;

    /**
     * OS IP
     */
    private String osIp;

    /**
     * OS登录用户
     */
    private LoginUser osUser;

    /**
     * OS认证状态
     */
    private AuthStatus osAuthStatus;

    /**
     * CPU架构
     */
    private String cpuArchitecture;

    /**
     * 序列号
     */
    private String sn;
}
