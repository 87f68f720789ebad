/*
 * Mutable holder of keystore, truststore, client-auth and SSL protocol settings, all as plain
 * strings, which WebConfigProvider.loadSslConfig returns.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all thirteen fields, so
 * every field takes part in equality.
 */
@Data
@Slf4j
public class SslConfig {
    /** keystore证书文件的存储位置 */
    private String keystoreFile;

    /** keystore的密码 */
    private String keystorePass;

    /** 解密keystorePass的密钥 */
    private String keystorePassDecryptKey;

    /** 解密keystorePass的算法类型 */
    private String keystorePassDecryptType;

    /** keystore证书库类型 */
    private String keystoreType;

    /** keystoreFile证书文件的别名 */
    private String keyAlias;

    /** trustStore证书文件存放地址 */
    private String truststoreFile;

    /** trustStore的密码 */
    private String truststorePass;

    /** 解密truststorePass的密钥 */
    private String truststorePassDecryptKey;

    /** 解密truststorePass的算法类型 */
    private String truststorePassDecryptType;

    /** trustStore证书库类型 */
    private String truststoreType;

    /** 客户端证书校验配置 */
    private String clientAuth;

    /** SSL安全通道协议 */
    private String sslProtocol;
}
