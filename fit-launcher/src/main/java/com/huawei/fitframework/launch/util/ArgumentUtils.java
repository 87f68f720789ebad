package com.huawei.fitframework.launch.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * 为启动器提供启动参数的工具类。
 */
public class ArgumentUtils {
    private static final String KEY_FRAMEWORK_DIRECTORY = "framework.directory";
    private static final String KEY_SHARED_DIRECTORIES = "shared.directories";
    private static final String KEY_WORKER_PROCESS_ID_FILE = "worker.process-id.file";
    private static final String SEPARATOR_KEY_VALUE = "=";

    /**
     * 获取框架目录。
     *
     * @param args 表示命令行启动参数的 {@link String}{@code []}。
     * @return 若存在，则为表示框架目录的 {@link Optional}{@code <}{@link String}{@code >}；
     * 否则为 {@link Optional}{@code <}{@link String}{@code >}{@code .}{@link Optional#empty() empty}{@code ()}。
     */
    public static Optional<String> getFrameworkDirectory(String[] args) {
        // The "=" in the prefix stops longer keys from matching, such as
        // "framework.directory.x=...".
        return getArgByCondition(args, arg -> arg.startsWith(KEY_FRAMEWORK_DIRECTORY + SEPARATOR_KEY_VALUE));
    }

    /**
     * 获取共享目录的列表。
     *
     * @param args 表示命令行启动参数的 {@link String}{@code []}。
     * @return 若存在，则为表示共享目录列表的 {@link Optional}{@code <}{@link String}{@code >}；
     * 否则为 {@link Optional}{@code <}{@link String}{@code >}{@code .}{@link Optional#empty() empty}{@code ()}。
     */
    public static Optional<String> getSharedDirectories(String[] args) {
        return getArgByCondition(args, arg -> arg.startsWith(KEY_SHARED_DIRECTORIES + SEPARATOR_KEY_VALUE));
    }

    /**
     * 获取进程的 ID 文件。
     *
     * @param args 表示命令行启动参数的 {@link String}{@code []}。
     * @return 若存在，则为表示进程 ID 文件的 {@link Optional}{@code <}{@link String}{@code >}；
     * 否则为 {@link Optional}{@code <}{@link String}{@code >}{@code .}{@link Optional#empty() empty}{@code ()}。
     */
    public static Optional<String> getProcessIdFile(String[] args) {
        return getArgByCondition(args, arg -> arg.startsWith(KEY_WORKER_PROCESS_ID_FILE + SEPARATOR_KEY_VALUE));
    }

    /**
     * Only the first matching entry counts, and null entries are skipped. The value is everything
     * after the first "=", trimmed. For example, "shared.directories= a=b " gives "a=b". A blank
     * value gives empty. The args array itself must not be null.
     */
    private static Optional<String> getArgByCondition(String[] args, Predicate<String> predicate) {
        return Stream.of(args)
                .filter(Objects::nonNull)
                .filter(predicate)
                .findFirst()
                .map(arg -> arg.substring(arg.indexOf(SEPARATOR_KEY_VALUE) + 1))
                .map(String::trim)
                .filter(value -> !value.isEmpty());
    }
}
