package com.huawei.fitframework.launch.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 关于进程操作的工具类。
 */
public class ProcessUtils {
    /**
     * 将当前进程 ID 写入进程 ID 文件。
     *
     * @param processIdFile 表示进程 ID 文件的 {@link File}，为 {@code null} 时不写入。
     */
    public static void writeProcessId(File processIdFile) {
        if (processIdFile == null) {
            return;
        }
        String processId = String.format(Locale.ROOT, "process.id=%d", getProcessId());
        // Opens in overwrite mode, so the file holds only the current "process.id=<pid>".
        try (OutputStream fos = new FileOutputStream(processIdFile, false)) {
            fos.write(processId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(
                    String.format(Locale.ROOT, "Fail to write process-id to file. [file=%s]", processIdFile.getPath()),
                    e);
        }
    }

    /**
     * 获取当前进程 ID。
     *
     * @return 表示当前进程 ID 的 {@code int}。
     */
    public static int getProcessId() {
        String pid = ManagementFactory.getRuntimeMXBean().getName();
        // Expects a runtime name of the form "<pid>@<host>", so "12345@node1" gives 12345. Any
        // other form makes parseInt throw NumberFormatException.
        return Integer.parseInt(pid.split("@")[0]);
    }
}
