package com.huawei.fitframework.conf.util;

import com.huawei.fitframework.conf.ConfigUnit;
import com.huawei.fitframework.conf.support.MapConfigUnit;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * 表示加载配置的工具类。
 */
public class ConfigLoader {

    /**
     * 从 {@code 'Yaml'} 字符串流中读取配置的单元的快捷方法。
     *
     * @param in 表示 {@code 'Yaml'} 字符串流的 {@link InputStream}。
     * @return 表示所读取配置的 {@link ConfigUnit 实例}。
     * @throws IllegalArgumentException {@code 'mapFromYaml(InputStream)'} 抛出的异常。
     * @see #mapFromYaml(InputStream)
     */
    public static ConfigUnit fromYaml(InputStream in) {
        return new MapConfigUnit(mapFromYaml(in));
    }

    /**
     * 从指定的 {@code 'Yaml'} 字符串流中抽取 {@link Map 映射}。
     *
     * @param in 表示 {@code 'Yaml'} 字符串流的 {@link InputStream}。
     * @return 表示从指定 {@code 'Yaml'} 中抽取的 {@link Map 映射} 的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link Object}{@code >}。
     * @throws IllegalArgumentException {@code 'in'} 为 {@code null}。
     */
    public static Map<String, Object> mapFromYaml(InputStream in) {
        Validation.notNull(in, "The input stream that contains yaml to load configuration cannot be null.");
        // SafeConstructor builds only standard YAML types such as maps, lists, strings and
        // numbers. Tags naming Java classes are rejected.
        Yaml yaml = new Yaml(new SafeConstructor());
        // A top-level list or scalar fails the cast to Map. An empty document returns null.
        return yaml.load(in);
    }
}
