package com.huawei.fitframework.crypt;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示解密器，各实现以别名区分解密方式。
 */
@Genericable
public interface Decrypt {
    /**
     * 解密指定的密文。
     *
     * @param encrypted 表示密文的 {@link String}。
     * @param decryptKey 表示解密所用密钥的 {@link String}。
     * @return 表示明文的 {@link String}。
     */
    String decrypt(String encrypted, String decryptKey);
}
