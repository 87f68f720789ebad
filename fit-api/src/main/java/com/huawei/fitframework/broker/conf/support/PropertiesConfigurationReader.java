/*
 * Reads Java properties text from a stream and turns it into a map of configuration values through
 * a MapAggregator created with '.'. Every property name is offered, and only values that are not
 * blank and no longer than the configured limit are kept. The stream is not closed here, so the
 * caller owns it.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.util.MapAggregator;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于 properties 文件格式的配置文件读取器。
 */
@Slf4j
public class PropertiesConfigurationReader implements ConfigurationReader {
    /**
     * 表示默认的允许的配置值的最大长度的默认值。
     */
    public static final int DEFAULT_ALLOWED_VALUE_LENGTH = 512;

    /**
     * 表示默认配置读取器。
     */
    public static final ConfigurationReader INSTANCE =
            new PropertiesConfigurationReader(DEFAULT_ALLOWED_VALUE_LENGTH);

    private final int allowedValueLength;

    /**
     * 使用允许的配置的值的最大长度初始化 {@link PropertiesConfigurationReader} 类的新实例。
     *
     * @param allowedValueLength 表示允许的配置的值的最大长度的 {@code int}。
     */
    public PropertiesConfigurationReader(int allowedValueLength) {
        // The limit must be at least 1: greaterThan compares against 0, so 0 or a negative length
        // is rejected.
        this.allowedValueLength = Validation.greaterThan(allowedValueLength,
                0,
                "Allowed value length should greater than 0. [allowedValueLength={0}]",
                allowedValueLength);
    }

    @Override
    public Map<String, Object> read(InputStream in) throws IOException {
        Validation.notNull(in, "The input stream to read configuration values cannot be null.");
        Properties properties = new Properties();
        properties.load(in);
        // With the default limit of 512, a 512-character value passes, while a 513-character value
        // or a blank one is dropped.
        return MapAggregator.create('.')
                .aggregate(properties.stringPropertyNames(),
                        properties::getProperty,
                        value -> StringUtils.isNotBlank(value) && value.length() <= this.allowedValueLength);
    }
}
