/*
 * Encrypts or decrypts password fields nested inside a process business map. The encrypt and
 * decrypt entry points both delegate to one private routine and differ only in passing the AES
 * encrypt or decrypt function. That routine hands each configured field path to
 * CryptUtil.cryptSpecialField. Everything is gated by the "smartkit.crypt.enable" setting, which
 * defaults to false and is injected through the setter.
 */
package com.huawei.yinglong.distributed.hardware.service;

import com.huawei.encryptbase.utils.AesEncryptUtils;
import com.huawei.yinglong.bpm.BpmCryptService;
import com.huawei.yinglong.bpm.util.CryptUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 硬件配置方案加解密处理服务
 *
 */
@Component
public class HardwareConfigCryptService implements BpmCryptService {
    private static final Logger log = LoggerFactory.getLogger(HardwareConfigCryptService.class);

    private static final String KEY_BIOS_CONFIG_PARAMS = "biosConfigParam";

    /**
     * Each path starts with a top-level business key and continues with nested key segments joined
     * by '#'. Both BIOS paths sit under biosInfos.
     */
    private static final List<String> cryptBiosConfigFields = Arrays.asList(
            KEY_BIOS_CONFIG_PARAMS + "#biosInfos#oldPassword",
            KEY_BIOS_CONFIG_PARAMS + "#biosInfos#newPassword");


    // bmc密码加解密key
    private static final String KEY_BMC_CONFIG_PARAMS = "bmcConfigParam";
    // bmc密码加解密字段
    private static final List<String> cryptBmcConfigFields = Arrays.asList(
            KEY_BMC_CONFIG_PARAMS + "#patchUser#password",
            KEY_BMC_CONFIG_PARAMS + "#patchUser#oem#Huawei#snmpV3PrivPasswd",
            KEY_BMC_CONFIG_PARAMS + "#patchUser#oem#Public#snmpV3PrivPasswd",
            // 删除用户
            KEY_BMC_CONFIG_PARAMS + "#deleteUser#password",
            KEY_BMC_CONFIG_PARAMS + "#deleteUser#oem#Huawei#snmpV3PrivPasswd",
            KEY_BMC_CONFIG_PARAMS + "#deleteUser#oem#Public#snmpV3PrivPasswd",
            KEY_BMC_CONFIG_PARAMS + "#postUser#password",
            KEY_BMC_CONFIG_PARAMS + "#postUser#oem#Huawei#snmpV3PrivPasswd",
            KEY_BMC_CONFIG_PARAMS + "#postUser#oem#Public#snmpV3PrivPasswd");


    /**
     * This stays false until Spring calls the setter, so processing is disabled unless the
     * property is set to true.
     */
    private boolean isSupportCrypt;

    @Override
    public boolean encryptProcessBusiness(Map<String, Object> business) {
        return cryptProcessBusiness(business, AesEncryptUtils::encryptByAes);
    }

    @Override
    public boolean decryptProcessBusiness(Map<String, Object> business) {
        return cryptProcessBusiness(business, AesEncryptUtils::decryptByAes);
    }

    /**
     * 是否支持加密 setting
     *
     * @param supportCrypt 是否支持加密
     */
    @Value("${smartkit.crypt.enable:false}")
    public void setSupportCrypt(boolean supportCrypt) {
        isSupportCrypt = supportCrypt;
    }


    private boolean cryptProcessBusiness(Map<String, Object> business, UnaryOperator<String> cryptor) {
        // The method returns false when crypto is disabled or when the map is null or empty, and
        // it changes nothing in those cases. The log line reports only the flag, not which
        // condition caused the skip.
        if (!isSupportCrypt || business == null || business.isEmpty()) {
            log.warn("not need to crypt, support : {}.", isSupportCrypt);
            return false;
        }
        // 0.加解密bios的password字段
        if (business.containsKey(KEY_BIOS_CONFIG_PARAMS)) {
            cryptBiosConfigFields.forEach(field -> CryptUtil.cryptSpecialField(business, field, cryptor));
            log.info("crypt bios config params finish.");
        }


        // 1.加解密bmc的password字段
        if (business.containsKey(KEY_BMC_CONFIG_PARAMS)) {
            cryptBmcConfigFields.forEach(field -> CryptUtil.cryptSpecialField(business, field, cryptor));
            log.info("crypt bmc config params finish.");
        }
        // True is returned whenever the gate passes, even if neither key was present and nothing
        // was transformed.
        return true;
    }
}
