/*
 * 替代说明：本文件替代厂商内部库 SmartKit 工具基础库（com.huawei.yinglong.smartkit.base）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.yinglong.smartkit.base.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 国际化资源工具类，按 {@link SystemEnvUtil#getLanguage()} 的语言读取类路径上的资源包：
 * 提示信息在 i18n/messages，错误信息在 i18n/errors（UTF-8 的 properties 文件）
 */
public final class ResourceUtils {
    private static final Logger log = LoggerFactory.getLogger(ResourceUtils.class);

    private static final String MESSAGE_BUNDLE = "i18n/messages";
    private static final String ERROR_BUNDLE = "i18n/errors";

    private ResourceUtils() {
    }

    /**
     * 获取提示信息
     *
     * @param key 键
     * @return 信息；找不到时返回键本身
     */
    public static String getString(String key) {
        return lookup(MESSAGE_BUNDLE, key);
    }

    /**
     * 获取带参数的提示信息，参数按 {@link MessageFormat} 填入
     *
     * @param key 键
     * @param args 参数
     * @return 信息；找不到时返回键本身
     */
    public static String getString(String key, Object[] args) {
        String pattern = lookup(MESSAGE_BUNDLE, key);
        return new MessageFormat(pattern, SystemEnvUtil.getLanguage()).format(args);
    }

    /**
     * 获取错误信息
     *
     * @param key 键
     * @return 信息；找不到时返回键本身
     */
    public static String getStringFromErrorMsg(String key) {
        return lookup(ERROR_BUNDLE, key);
    }

    private static String lookup(String bundleName, String key) {
        Locale locale = SystemEnvUtil.getLanguage();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            log.warn("no resource {} in {} for {}.", key, bundleName, locale);
            return key;
        }
    }
}
