/*
 * Holds the address, ports, login users and backstage credentials for storage authentication;
 * Lombok generates accessors, a builder and both constructors.
 */
package com.huawei.yinglong.drop.entity.auth.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 存储认证表单信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StorageAuthForm {
    private String ip;
    private Integer port;
    private String scene;
    private LoginUser loginUser;
    private LoginUser rootUser;
    private String itDeviceType;
    private Integer sshPort;
    private String backstageUsername;
    /**
     * Leaves the backstage password out of the generated toString text, so printing the form never
     * shows it.
     */
    @ToString.Exclude
    private String backstagePassword;
}
