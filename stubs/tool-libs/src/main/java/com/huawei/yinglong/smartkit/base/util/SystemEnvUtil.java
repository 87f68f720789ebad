/*
 * 替代说明：本文件替代厂商内部库 SmartKit 工具基础库（com.huawei.yinglong.smartkit.base）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.yinglong.smartkit.base.util;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;

/**
 * 工具运行环境工具类
 */
public final class SystemEnvUtil {
    private static final String LANGUAGE_KEY = "language";
    private static final int TOKEN_BYTES = 32;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String smartkitToken;

    private SystemEnvUtil() {
    }

    /**
     * 获取工具的默认用户目录，即工具的运行目录
     *
     * @return 用户目录
     */
    public static String getDefaultUserDir() {
        return System.getProperty("user.dir");
    }

    /**
     * 获取工具语言：依次取系统属性 language、环境变量 language、JVM 默认语言；中文为简体中文，其余为英文
     *
     * @return {@link Locale#SIMPLIFIED_CHINESE} 或 {@link Locale#ENGLISH}
     */
    public static Locale getLanguage() {
        String language = System.getProperty(LANGUAGE_KEY);
        if (language == null || language.trim().isEmpty()) {
            language = System.getenv(LANGUAGE_KEY);
        }
        if (language == null || language.trim().isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return language.trim().toLowerCase(Locale.ROOT).startsWith("zh") ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    /**
     * 生成随机令牌
     *
     * @return 令牌
     */
    public static String createSmartKitToken() {
        byte[] bytes = new byte[TOKEN_BYTES];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * 保存启动令牌
     *
     * @param token 令牌
     */
    public static void saveSmartkitToken(String token) {
        smartkitToken = token;
    }

    /**
     * 获取已保存的启动令牌
     *
     * @return 令牌，未保存时为 null
     */
    public static String getSmartkitToken() {
        return smartkitToken;
    }
}
