package com.huawei.fit.plugin.gateway.parser;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * 解析REST配置映射文件的接口类。
 */
@Genericable
public interface Parser {
    /**
     * 解析{@code jar}中的{@code entry}对象得到REST映射。
     *
     * @param jarFile 表示jar包文件的 {@link JarFile}。
     * @param entry 表示解析的条目路径的 {@link String}。
     * @return 返回 {@link List}{@code <}{@link RestMapping}{@code >} 表示解析得到的REST映射。
     */
    default List<RestMapping> parse(JarFile jarFile, String entry) {
        // An entry missing from the jar yields an empty list instead of an exception.
        ZipEntry zipEntry = jarFile.getEntry(entry);
        if (zipEntry == null) {
            return Collections.emptyList();
        }
        // The entry stream is closed once parse(InputStream) returns or throws.
        try (InputStream in = jarFile.getInputStream(zipEntry)) {
            return this.parse(in);
        } catch (IOException ex) {
            // IOException is rethrown unchecked with the jar name, so callers of this overload
            // need no throws clause.
            throw new IllegalStateException(StringUtils.format("Parse file error. [file={0}]", jarFile.getName()), ex);
        }
    }

    /**
     * 解析文件得到 REST 映射。
     *
     * @param file 表示待解析文件的 {@link File}。
     * @return 返回 {@link List}{@code <}{@link RestMapping}{@code >} 表示解析得到的 REST 映射。
     */
    default List<RestMapping> parse(File file) {
        // A missing or unreadable file raises FileNotFoundException, an IOException, which is
        // wrapped below with the file name.
        try (InputStream in = new FileInputStream(file)) {
            return this.parse(in);
        } catch (IOException ex) {
            throw new IllegalStateException(StringUtils.format("Parse file error. [file={0}]", file.getName()), ex);
        }
    }

    /**
     * 解析输入流中的数据得到 REST 映射。
     *
     * @param in 表示数据源的 {@link InputStream}。
     * @return 返回 {@link List}{@code <}{@link RestMapping}{@code >} 表示解析得到的 REST 映射。
     */
    List<RestMapping> parse(InputStream in);
}
