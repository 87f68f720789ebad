package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 表示REST映射加载器的接口。
 */
@Genericable
public interface RestMappingLoader {
    /**
     * 加载REST映射。
     *
     * @param in 表示REST映射配置输入流的 {@link InputStream}。
     * @return 表示REST映射集合的 {@link List}{@code <}{@link RestMapping}{@code >}。
     * @throws IOException 读取REST映射配置输入流时发生错误。
     */
    List<RestMapping> load(InputStream in) throws IOException;

    /**
     * 加载REST映射。
     *
     * @param file 表示REST映射配置文件的 {@link File}。
     * @return 表示REST映射集合的 {@link List}{@code <}{@link RestMapping}{@code >}。
     * @throws IOException 打开REST映射配置文件或读取输入流时发生错误。
     */
    default List<RestMapping> load(File file) throws IOException {
        // A null file fails here with a message before any stream is opened.
        Validation.notNull(file, "The file to load REST mappings cannot be null.");
        // The stream is closed once load(InputStream) returns or throws. IOException passes
        // through unwrapped.
        try (InputStream in = new FileInputStream(file)) {
            return this.load(in);
        }
    }

    /**
     * 加载REST映射。
     *
     * @param content 表示REST映射配置内容的 {@link String}。
     * @return 表示REST映射集合的 {@link List}{@code <}{@link RestMapping}{@code >}。
     * @throws IOException 读取REST映射配置输入流时发生错误。
     */
    default List<RestMapping> load(String content) throws IOException {
        Validation.notNull(content, "The content to load REST mappings cannot be null.");
        // Content is encoded as UTF-8, so load(InputStream) always receives UTF-8 bytes whatever
        // the platform default.
        try (InputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))) {
            return this.load(in);
        }
    }
}
