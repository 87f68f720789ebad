package com.huawei.fitframework.core.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 为属性集提供工具方法。
 * <p>属性集被转为嵌套的 {@link Map}：键按 {@code '.'} 拆分为多层，例如 {@code a.b.c=1} 与 {@code a.b.d=2} 得到
 * {@code {a={b={c=1, d=2}}}}。一层名称后跟 {@code [n]} 时表示列表的第 n 个元素（n 从 0 开始），例如：</p>
 * <pre>
 * defaultHomeDirectoryParts[0]=.fit
 * defaultHomeDirectoryParts[1]=home
 * plugins.system-plugins[0].name=a
 * plugins.system-plugins[0].level=-1
 * plugins.system-plugins[1].name=b
 * </pre>
 * <p>得到 {@code {defaultHomeDirectoryParts=[.fit, home], plugins={system-plugins=[{name=a, level=-1}, {name=b}]}}}。
 * 值均为 {@link String}；未给出的列表下标处为 {@code null}。一个键不能既有值又有下层，例如同时存在 {@code a=1} 和 {@code a.b=2}
 * 时抛出 {@link IllegalStateException}。</p>
 */
public final class PropertiesUtils {
    private static final Pattern INDEXED_SEGMENT = Pattern.compile("(.+?)((?:\\[\\d+])+)");
    private static final Pattern INDEX = Pattern.compile("\\[(\\d+)]");
    private static final char SEPARATOR = '.';

    private PropertiesUtils() {}

    /**
     * 从输入流读取属性集（UTF-8）并转为嵌套的 {@link Map}。输入流不被关闭。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @return 表示嵌套的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @throws IllegalStateException 当读取失败时。
     */
    public static Map<String, Object> mapFrom(InputStream in) {
        Properties properties = new Properties();
        try {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Fail to read properties.", e);
        }
        return mapFrom(properties);
    }

    /**
     * 从文件读取属性集（UTF-8）并转为嵌套的 {@link Map}。
     *
     * @param file 表示属性文件的 {@link File}。
     * @return 表示嵌套的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @throws IllegalStateException 当读取失败时。
     */
    public static Map<String, Object> mapFrom(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return mapFrom(in);
        } catch (IOException e) {
            throw new IllegalStateException(StringUtils.format("Fail to read properties file. [file={0}]",
                    file.getPath()), e);
        }
    }

    /**
     * 将属性集转为嵌套的 {@link Map}。
     *
     * @param properties 表示属性集的 {@link Properties}。
     * @return 表示嵌套的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @throws IllegalStateException 当一个键既有值又有下层时。
     */
    public static Map<String, Object> mapFrom(Properties properties) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            put(result, key, properties.getProperty(key));
        }
        return result;
    }

    private static void put(Map<String, Object> root, String key, String value) {
        List<Object> path = parse(key);
        Object container = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = path.get(i + 1);
            Object child = get(container, path.get(i));
            if (child == null) {
                child = next instanceof Integer ? new ArrayList<>() : new LinkedHashMap<>();
                set(container, path.get(i), child);
            } else if (!(next instanceof Integer ? child instanceof List : child instanceof Map)) {
                throw conflict(key);
            }
            container = child;
        }
        Object last = path.get(path.size() - 1);
        if (get(container, last) != null) {
            throw conflict(key);
        }
        set(container, last, value);
    }

    /**
     * 将键拆分为各层的名称（{@link String}）和列表下标（{@link Integer}）。
     */
    private static List<Object> parse(String key) {
        List<Object> path = new ArrayList<>();
        for (String segment : StringUtils.split(key, SEPARATOR)) {
            Matcher matcher = INDEXED_SEGMENT.matcher(segment);
            if (!matcher.matches()) {
                path.add(segment);
                continue;
            }
            path.add(matcher.group(1));
            Matcher index = INDEX.matcher(matcher.group(2));
            while (index.find()) {
                path.add(Integer.parseInt(index.group(1)));
            }
        }
        return path;
    }

    private static Object get(Object container, Object name) {
        if (name instanceof Integer) {
            List<Object> list = ObjectUtils.cast(container);
            int index = (Integer) name;
            return index < list.size() ? list.get(index) : null;
        }
        Map<String, Object> map = ObjectUtils.cast(container);
        return map.get(name);
    }

    private static void set(Object container, Object name, Object value) {
        if (name instanceof Integer) {
            List<Object> list = ObjectUtils.cast(container);
            int index = (Integer) name;
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, value);
            return;
        }
        Map<String, Object> map = ObjectUtils.cast(container);
        map.put((String) name, value);
    }

    private static IllegalStateException conflict(String key) {
        return new IllegalStateException(StringUtils.format(
                "A property cannot have both value and children. [key={0}]", key));
    }
}
