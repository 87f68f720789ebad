package com.huawei.fitframework.broker.conf;

import com.huawei.fitframework.broker.conf.support.PropertiesConfigurationReader;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 表示配置的读取器。
 *
 */
public interface ConfigurationReader {
    /**
     * 自指定的 {@link InputStream 内容输入流}读取所有的配置内容。
     *
     * @param inputStream 表示配置内容的输入流的 {@link InputStream}。
     * @return 表示读取到的所有配置项的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @throws IOException 当读取配置内容发生错误时。
     */
    Map<String, Object> read(InputStream inputStream) throws IOException;

    /**
     * 自指定的 {@link File 文件}读取所有配置内容。
     *
     * @param file 表示待读取配置内容的文件的 {@link File}。
     * @return 表示读取到的所有配置项的 {@link Map}{@code <}{@link String}{@code ,}{@link Object}{@code >}。
     * @throws IOException 当读取配置内容发生错误时。
     */
    default Map<String, Object> read(File file) throws IOException {
        Validation.notNull(file, "The file to read configuration content cannot be null.");
        // try-with-resources closes the file stream even when read throws, so read(InputStream)
        // must not keep the stream after it returns. A missing file surfaces as
        // FileNotFoundException, which is an IOException.
        try (InputStream inputStream = new FileInputStream(file)) {
            return this.read(inputStream);
        }
    }

    /**
     * 创建一个属性配置的读取器。
     *
     * @return 表示创建的属性配置的读取器的 {@link ConfigurationReader}。
     */
    static ConfigurationReader properties() {
        return PropertiesConfigurationReader.INSTANCE;
    }
}
