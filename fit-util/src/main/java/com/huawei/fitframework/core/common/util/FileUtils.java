package com.huawei.fitframework.core.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.stream.Stream;

/**
 * 为文件提供工具方法。
 */
public final class FileUtils {
    private static final String JAR_EXTENSION = ".jar";
    private static final String JAR_PROTOCOL = "jar";
    private static final String JAR_SEPARATOR = "!/";

    private FileUtils() {}

    /**
     * 获取文件的规范形式。
     *
     * @param file 表示文件的 {@link File}。
     * @return 表示规范文件的 {@link File}。
     * @throws IllegalStateException 当获取规范路径失败时。
     */
    public static File canonicalize(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalStateException(StringUtils.format("Fail to canonicalize file. [file={0}]", file.getPath()),
                    e);
        }
    }

    /**
     * 获取路径所表示文件的规范形式。
     *
     * @param path 表示文件路径的 {@link String}。
     * @return 表示规范文件的 {@link File}。
     * @throws IllegalStateException 当获取规范路径失败时。
     */
    public static File canonicalize(String path) {
        return canonicalize(new File(path));
    }

    /**
     * 获取文件的规范路径。
     *
     * @param file 表示文件的 {@link File}。
     * @return 表示规范路径的 {@link String}。
     * @throws IllegalStateException 当获取规范路径失败时。
     */
    public static String path(File file) {
        return canonicalize(file).getPath();
    }

    /**
     * 获取目录下按层级指定的子文件，例如 {@code child(dir, "conf", "a.yml")} 为 {@code dir/conf/a.yml}。
     *
     * @param parent 表示父目录的 {@link File}。
     * @param names 表示各层子文件名的 {@link String}{@code []}。
     * @return 表示子文件的 {@link File}。
     */
    public static File child(File parent, String... names) {
        File current = parent;
        for (String name : names) {
            current = new File(current, name);
        }
        return current;
    }

    /**
     * 判断文件是否为 JAR 文件，即文件名是否以 {@code .jar} 结尾（忽略大小写）。
     *
     * @param file 表示文件的 {@link File}。
     * @return 若为 JAR 文件，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isJar(File file) {
        return StringUtils.endsWithIgnoreCase(file.getName(), JAR_EXTENSION);
    }

    /**
     * 遍历文件及其下的所有文件和目录，结果包含 {@code file} 自身，父目录先于其内容。
     *
     * @param file 表示待遍历的文件的 {@link File}。
     * @return 表示遍历结果的 {@link Stream}{@code <}{@link File}{@code >}。
     */
    public static Stream<File> traverse(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return Stream.of(file);
        }
        return Stream.concat(Stream.of(file), Stream.of(children).flatMap(FileUtils::traverse));
    }

    /**
     * 获取文件的深度，即其绝对路径中名称的数量，例如 {@code /a/b} 的深度为 2。
     *
     * @param file 表示文件的 {@link File}。
     * @return 表示深度的 {@code int}。
     */
    public static int depth(File file) {
        return file.getAbsoluteFile().toPath().getNameCount();
    }

    /**
     * 获取 URL 所指向的本地文件。对 {@code jar:} 形式的 URL，返回最外层的 JAR 文件。
     *
     * @param url 表示 URL 的 {@link URL}。
     * @return 表示本地文件的 {@link File}。
     * @throws IllegalStateException 当 URL 不能转为本地文件时。
     */
    public static File file(URL url) {
        String spec = url.toString();
        if (JAR_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
            spec = url.getPath();
            int separator = spec.indexOf(JAR_SEPARATOR);
            if (separator >= 0) {
                spec = spec.substring(0, separator);
            }
        }
        try {
            return new File(new URI(spec));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IllegalStateException(StringUtils.format("Fail to convert url to file. [url={0}]", url), e);
        }
    }
}
