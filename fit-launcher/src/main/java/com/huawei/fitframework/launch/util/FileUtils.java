/*
 * Gathers URLs for every ".jar" file found among the given files and inside the given directories,
 * walking subdirectories recursively. The public resolveJarUrls filters the input, then
 * resolveFileOrDirectory sends each file to resolveJarUrl and each directory to the private
 * resolveJarUrls overload. That overload lists the directory's children and dispatches each one
 * again, and every level appends to the same result list.
 */
package com.huawei.fitframework.launch.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 为启动器提供文件操作的工具类。
 */
public class FileUtils {
    /**
     * 当前目录。
     */
    public static final String CURRENT_DIRECTORY = ".";

    private static final String JAR_FILE_EXTENSION = ".jar";

    private static final URL[] EMPTY_URL_ARRAY = new URL[0];

    private FileUtils() {}

    /**
     * 将文件路径规范化，即去除相对路径中的 {@code ..}、{@code .} 和代表软链接路径中的符号等。
     *
     * @param fileName 表示待规范化路径的文件路径 {@link String}。
     * @return 表示规范化后路径的 {@link File}。
     */
    public static File canonicalize(String fileName) {
        File file = new File(fileName);
        try {
            // getCanonicalFile resolves ".", ".." and symbolic links, so it may touch the file
            // system; its IOException is rethrown unchecked.
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalStateException(
                    String.format(Locale.ROOT, "Fail to canonicalize file. [fileName=%s]", fileName), e);
        }
    }

    /**
     * 将文件或文件夹列表转为 Jar 包地址的列表。
     *
     * @param files 表示文件或文件夹列表的 {@link List}{@code <}{@link File}{@code >}。
     * @return 表示 Jar 包地址的列表的 {@link URL}{@code []}。
     */
    public static URL[] resolveJarUrls(List<File> files) {
        // Null or empty input returns the shared zero-length array, never null.
        if (files == null || files.isEmpty()) {
            return EMPTY_URL_ARRAY;
        }
        List<URL> urls = new ArrayList<>();
        // Paths that are neither a file nor a directory, such as ones that do not exist, are
        // skipped without error.
        files.stream().filter(Objects::nonNull).filter(FileUtils::isFileOrDirectory).forEach(file -> {
            resolveFileOrDirectory(urls, file);
        });
        return urls.toArray(EMPTY_URL_ARRAY);
    }

    private static boolean isFileOrDirectory(File file) {
        return file.isFile() || file.isDirectory();
    }

    private static void resolveFileOrDirectory(List<URL> urls, File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            resolveJarUrl(urls, fileOrDirectory);
        } else {
            resolveJarUrls(urls, fileOrDirectory);
        }
    }

    private static void resolveJarUrl(List<URL> urls, File file) {
        if (isJar(file)) {
            try {
                urls.add(file.toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException("Fail to convert local file to URL.", e);
            }
        }
    }

    private static void resolveJarUrls(List<URL> urls, File directory) {
        File[] files = directory.listFiles();
        // listFiles yields null when the directory cannot be read, so such a directory simply adds
        // no URLs.
        if (files == null || files.length <= 0) {
            return;
        }
        Arrays.stream(files).filter(Objects::nonNull).filter(FileUtils::isFileOrDirectory).forEach(file -> {
            resolveFileOrDirectory(urls, file);
        });
    }

    private static boolean isJar(File file) {
        // The suffix check is case-sensitive: "a.jar" matches, while "a.JAR" and "a.jar.bak" do
        // not.
        return file.getName().endsWith(JAR_FILE_EXTENSION);
    }
}
