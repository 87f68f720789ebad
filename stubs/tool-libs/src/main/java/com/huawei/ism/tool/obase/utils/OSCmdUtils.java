/*
 * 替代说明：本文件替代厂商内部库 ISM 工具基础库（com.huawei.ism.tool.obase）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.ism.tool.obase.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作系统命令执行工具类
 */
public final class OSCmdUtils {
    private static final Logger log = LoggerFactory.getLogger(OSCmdUtils.class);

    private OSCmdUtils() {
    }

    /**
     * 执行命令并返回其输出（标准输出与错误输出合并）
     * <p>命令按空白拆分为参数，与 {@link Runtime#exec(String)} 的拆分方式相同。超时后结束进程。</p>
     *
     * @param cmd 命令行
     * @param timeout 超时时间，单位秒
     * @return 命令输出；命令无法启动、被中断或超时时返回已读到的输出（可能为空串）
     */
    public static String executeCmd(String cmd, int timeout) {
        List<String> command = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(cmd);
        while (tokenizer.hasMoreTokens()) {
            command.add(tokenizer.nextToken());
        }
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            log.error("start command failed.", e);
            return "";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CompletableFuture<Void> reader = CompletableFuture.runAsync(() -> copy(process.getInputStream(), output));
        try {
            if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
                log.error("command timed out after {} s.", timeout);
                process.destroyForcibly();
            }
            reader.get(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroyForcibly();
        } catch (ExecutionException | TimeoutException e) {
            log.error("read command output failed.", e);
        }
        synchronized (output) {
            return output.toString(Charset.defaultCharset());
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        try (InputStream input = in) {
            int len;
            while ((len = input.read(buffer)) != -1) {
                synchronized (out) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            log.warn("command output closed: {}", e.getMessage());
        }
    }
}
