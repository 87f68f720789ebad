/*
 * 替代说明：本文件替代厂商内部库 ISM 操作日志管理库（com.huawei.ism.tool.operalogmanager）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。操作日志写入工作目录下的 log/operation.log。
 */

package com.huawei.ism.tool.operalogmanager.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志工具类
 */
public final class OperaLogUtil {
    private static final Logger log = LoggerFactory.getLogger(OperaLogUtil.class);

    private static final Path LOG_FILE = Paths.get(System.getProperty("user.dir"), "log", "operation.log");

    /**
     * 当前任务的操作日志写入器，首次记录时打开，clearTask 时关闭
     */
    private static BufferedWriter writer;

    private OperaLogUtil() {
    }

    /**
     * 记录一条操作日志
     *
     * @param nameKey 操作名称的国际化键
     * @param typeKey 操作类型的国际化键
     * @param nameZh 操作对象中文名
     * @param nameEn 操作对象英文名
     * @param detail 操作详情
     */
    public static synchronized void addOperaLog(String nameKey, String typeKey, String nameZh, String nameEn,
            String detail) {
        String line = String.join(" | ", LocalDateTime.now().toString(), typeKey, nameKey, nameZh, nameEn, detail);
        try {
            if (writer == null) {
                Files.createDirectories(LOG_FILE.getParent());
                writer = Files.newBufferedWriter(LOG_FILE, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            }
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            log.error("write operation log failed: {}", line, e);
        }
    }

    /**
     * 结束当前任务的操作日志记录
     */
    public static synchronized void clearTask() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            log.warn("close operation log failed.", e);
        }
        writer = null;
    }
}
