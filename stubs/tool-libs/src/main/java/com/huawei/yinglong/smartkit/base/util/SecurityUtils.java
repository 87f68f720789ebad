/*
 * 替代说明：本文件替代厂商内部库 SmartKit 工具基础库（com.huawei.yinglong.smartkit.base）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.yinglong.smartkit.base.util;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

/**
 * 安全工具类
 */
public final class SecurityUtils {
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGIT = "0123456789";
    private static final String SPECIAL = "@#_-+.";
    private static final String[] GROUPS = {UPPER, LOWER, DIGIT, SPECIAL};
    private static final String ALL = UPPER + LOWER + DIGIT + SPECIAL;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecurityUtils() {
    }

    /**
     * 生成随机口令，大写字母、小写字母、数字和特殊字符各至少一个
     *
     * @param length 口令长度，不小于字符类别数 4
     * @return 口令
     * @throws InvalidParameterException 长度不足时抛出
     */
    public static String generatePassword(int length) {
        if (length < GROUPS.length) {
            throw new InvalidParameterException("password length must be at least " + GROUPS.length);
        }
        char[] password = new char[length];
        for (int i = 0; i < length; i++) {
            String source = i < GROUPS.length ? GROUPS[i] : ALL;
            password[i] = source.charAt(RANDOM.nextInt(source.length()));
        }
        for (int i = length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            char tmp = password[i];
            password[i] = password[j];
            password[j] = tmp;
        }
        return new String(password);
    }
}
