/*
 * 替代说明：本文件替代厂商内部库 ISM 工具基础库（com.huawei.ism.tool.obase）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.ism.tool.obase.utils;

/**
 * 字符串工具类
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * 判断字符串是否为空：null、空串或仅含空白字符均视为空
     *
     * @param str 待判断的字符串
     * @return 为空时返回 true
     */
    public static boolean isNULLStr(String str) {
        return str == null || str.trim().isEmpty();
    }
}
