package com.huawei.fitframework.core.common.util;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 为 {@link URL} 提供工具方法。
 */
public final class UrlUtils {
    private static final String FILE_PROTOCOL = "file";
    private static final String JAR_PROTOCOL = "jar";
    private static final String JAR_SEPARATOR = "!/";
    private static final String JAR_EXTENSION = ".jar";

    private UrlUtils() {}

    /**
     * 判断 URL 是否指向一个 JAR 文件，形如 {@code file:/a/b.jar} 或 {@code jar:file:/a/b.jar!/}。
     *
     * @param url 表示 URL 的 {@link URL}。
     * @return 若指向 JAR 文件，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isJar(URL url) {
        if (FILE_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
            return StringUtils.endsWithIgnoreCase(url.getPath(), JAR_EXTENSION);
        }
        return isJarUrl(url, 1);
    }

    /**
     * 判断 URL 是否指向嵌套在 JAR 文件中的 JAR 文件，形如 {@code jar:file:/a/b.jar!/lib/c.jar!/}。
     *
     * @param url 表示 URL 的 {@link URL}。
     * @return 若指向嵌套的 JAR 文件，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isJarInJar(URL url) {
        return isJarUrl(url, 2);
    }

    private static boolean isJarUrl(URL url, int depth) {
        if (!JAR_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
            return false;
        }
        String path = url.getPath();
        int count = path.split(JAR_SEPARATOR, -1).length - 1;
        return count == depth && StringUtils.endsWithIgnoreCase(path, JAR_EXTENSION + JAR_SEPARATOR);
    }

    /**
     * 使用 UTF-8 对 URL 编码的字符串进行解码。
     *
     * @param value 表示待解码的字符串的 {@link String}。
     * @return 表示解码后的字符串的 {@link String}。
     */
    public static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
