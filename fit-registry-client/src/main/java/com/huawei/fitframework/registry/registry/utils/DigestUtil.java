/*
 * Computes one digest over a list of strings and returns it as text, turning an unknown algorithm
 * name into an unchecked failure after logging it.
 */
package com.huawei.fitframework.registry.registry.utils;

import com.huawei.fitframework.core.common.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示字符串的摘要信息的工具类。
 */
@Slf4j
public class DigestUtil {

    /**
     * 获取字符串列表指定算法的摘要值。
     *
     * @param strList 表示待生成摘要值的原始字符串列表的 {@link List}{@code <}{@link String}{@code >}
     * @param algorithmType 表示摘要计算使用的算法的 {@link String}
     * @return 表示摘要值的 {@link String}
     */
    public static String getValue(List<String> strList, String algorithmType) {
        try {
            // An unsupported algorithm name throws NoSuchAlgorithmException here, which the catch
            // below handles.
            MessageDigest instance = MessageDigest.getInstance(algorithmType);
            strList.forEach(str -> {
                // Strings are fed in list order as UTF-8 bytes with no separator, so ["ab","c"]
                // and ["a","bc"] give the same digest; an empty list yields the digest of empty
                // input.
                instance.update(str.getBytes(StandardCharsets.UTF_8));
            });
            return StringUtils.bytesToString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            log.error("Fail to get hash value. [stringListSize={}, algorithmType={}]", strList.size(), algorithmType);
            // The log keeps only the list size, not its contents.
            throw new IllegalStateException("Fail to get hash value.");
        }
    }
}
