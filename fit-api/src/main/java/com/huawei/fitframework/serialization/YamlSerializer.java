package com.huawei.fitframework.serialization;

import com.huawei.fitframework.annotation.Genericable;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 表示 YAML 格式的反序列化器。
 */
@Genericable
public interface YamlSerializer {
    /**
     * 将 YAML 文件反序列化为键值对。
     *
     * @param target 表示 YAML 文件的 {@link File}。
     * @return 表示反序列化结果的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     */
    Map<String, Object> deserialize(File target);

    /**
     * 将 YAML 输入流反序列化为键值对。
     *
     * @param inputStream 表示 YAML 输入流的 {@link InputStream}。
     * @return 表示反序列化结果的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     */
    Map<String, Object> deserialize(InputStream inputStream);
}
