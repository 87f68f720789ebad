/*
 * 替代说明：本文件替代厂商内部库 SmartKit 工具基础库（com.huawei.yinglong.smartkit.base）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.yinglong.smartkit.base.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * 文件路径工具类
 */
public final class FilePathUtils {
    private static final String REPORT_DIR = "report";

    private FilePathUtils() {
    }

    /**
     * 获取默认报告目录：用户目录下的 report
     *
     * @return 报告目录的规范路径
     */
    public static String getDefaultReportPath() {
        return getCanonicalPath(new File(SystemEnvUtil.getDefaultUserDir(), REPORT_DIR));
    }

    /**
     * 获取文件的规范路径
     *
     * @param file 文件
     * @return 规范路径
     * @throws UncheckedIOException 无法解析路径时抛出
     */
    public static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
