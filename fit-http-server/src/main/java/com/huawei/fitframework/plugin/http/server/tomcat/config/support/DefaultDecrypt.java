/*
 * Decrypt registered under the alias "defaultDecrypt" that returns its input unchanged and ignores
 * the key; HTTPS building uses this alias when no decrypt type is set.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.crypt.Decrypt;

/**
 * 为 {@link Decrypt} 提供的默认实现，不对要解密的内容做任何改动。
 */
@Fitable
@Alias("defaultDecrypt")
public class DefaultDecrypt implements Decrypt {
    @Override
    public String decrypt(String encrypted, String decryptKey) {
        return encrypted;
    }
}
