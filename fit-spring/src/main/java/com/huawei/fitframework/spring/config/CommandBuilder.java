package com.huawei.fitframework.spring.config;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.List;
import java.util.Optional;

import org.springframework.core.env.Environment;

/**
 * 表示构建启动命令的工具类。
 *
 */
public interface CommandBuilder {
    /**
     * 表示键值对的分隔符。
     */
    String KEY_VALUE_SEPARATOR = "=";

    /**
     * 将构建的命令行转换为命令行参数数组。
     *
     * @return 包含参数的数组。
     */
    List<String> toArgs();

    /**
     * 根据配置文件构建启动命令。
     *
     * @param environment 表示配置文件的 {@link Environment}。
     */
    void accept(Environment environment);

    /**
     * 构造必需参数。
     *
     * @param key 表示参数的键。
     * @param value 表示参数的值。
     * @return 表示构建后的必需参数的 {@link String}。
     */
    default String buildRequiredArg(String key, String value) {
        // Both key and value must be non-blank, so a missing value fails here instead of producing
        // an argument such as "key=".
        Validation.notBlank(key, "Arg key is blank.");
        Validation.notBlank(value, "Arg value is blank. [key={0}]", key);
        // Example: key "fit.container.type" and value "spring" give "fit.container.type=spring".
        return key + KEY_VALUE_SEPARATOR + value;
    }

    /**
     * 构造可选参数。
     *
     * @param key 表示可选参数的键。
     * @param value 表示可选参数的值。
     * @return 表示构建后的可选参数的 {@link Optional}<{@link String}>。
     */
    default Optional<String> buildOptionalArg(String key, String value) {
        // Only the key is checked; a null or blank value is not an error here.
        Validation.notBlank(key, "Arg key is blank.");
        // A null or blank value gives an empty Optional, so the caller adds no argument at all.
        return Optional.ofNullable(value)
                .filter(StringUtils::isNotBlank)
                .map(actualValue -> key + KEY_VALUE_SEPARATOR + actualValue);
    }

    /**
     * 按优先级获取配置属性。
     *
     * <p>优先返回来自系统属性的配置属性。</p>
     *
     * @param property 表示配置项的 {@link String}。
     * @param environment 表示配置文件的 {@link Environment}。
     * @return 表示配置属性值的 {@link Optional}<{@link String}>。
     */
    default Optional<String> getProperty(String property, Environment environment) {
        // A JVM system property wins over the Spring environment, which is read only when the
        // system property is absent; if both are missing the result is empty.
        String value = Optional.ofNullable(System.getProperty(property))
                .orElseGet(() -> environment.getProperty(property));
        return Optional.ofNullable(value);
    }
}
