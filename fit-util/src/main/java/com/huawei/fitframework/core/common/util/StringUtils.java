package com.huawei.fitframework.core.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 为字符串提供工具方法。
 */
public final class StringUtils {
    private static final char ESCAPE = '/';
    private static final char PLACEHOLDER_START = '{';
    private static final char PLACEHOLDER_END = '}';
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtils() {}

    /**
     * 使用参数格式化字符串。
     * <p>{@code {0}}、{@code {1}} 等占位符被替换为对应位置参数的 {@link String#valueOf(Object)}，没有对应参数的占位符原样保留；
     * 单引号没有特殊含义。{@code '/'} 是转义字符，<code>"//"</code>、<code>"/&#123;"</code> 和 <code>"/&#125;"</code> 分别输出
     * <code>/</code>、<code>&#123;</code> 和 <code>&#125;</code>。例如 {@code format("http:////{0}", "h")} 返回
     * {@code "http://h"}。</p>
     *
     * @param format 表示格式的 {@link String}。
     * @param args 表示参数的 {@link Object}{@code []}。
     * @return 表示格式化后的字符串的 {@link String}。
     */
    public static String format(String format, Object... args) {
        if (format == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(format.length());
        int index = 0;
        while (index < format.length()) {
            char current = format.charAt(index);
            if (current == ESCAPE && index + 1 < format.length()) {
                char next = format.charAt(index + 1);
                if (next == ESCAPE || next == PLACEHOLDER_START || next == PLACEHOLDER_END) {
                    builder.append(next);
                    index += 2;
                    continue;
                }
            } else if (current == PLACEHOLDER_START) {
                int end = placeholderEnd(format, index);
                if (end > 0) {
                    int position = Integer.parseInt(format.substring(index + 1, end));
                    if (args != null && position < args.length) {
                        builder.append(args[position]);
                        index = end + 1;
                        continue;
                    }
                }
            }
            builder.append(current);
            index++;
        }
        return builder.toString();
    }

    /**
     * 当 {@code start} 处是形如 {@code {0}} 的占位符时，返回其结束的 {@code '}'} 的位置，否则返回 {@code -1}。
     */
    private static int placeholderEnd(String format, int start) {
        int index = start + 1;
        while (index < format.length() && index - start <= 9 && Character.isDigit(format.charAt(index))) {
            index++;
        }
        if (index > start + 1 && index < format.length() && format.charAt(index) == PLACEHOLDER_END) {
            return index;
        }
        return -1;
    }

    /**
     * 判断字符串是否为 {@code null}、空字符串或只包含空白字符。
     *
     * @param value 表示待判断的字符串的 {@link String}。
     * @return 若为空白，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * 判断字符串是否不为空白。
     *
     * @param value 表示待判断的字符串的 {@link String}。
     * @return 若不为空白，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * 判断两个字符串是否相等，两者都为 {@code null} 时相等。
     *
     * @param first 表示第一个字符串的 {@link String}。
     * @param second 表示第二个字符串的 {@link String}。
     * @return 若相等，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * 忽略大小写判断两个字符串是否相等，两者都为 {@code null} 时相等。
     *
     * @param first 表示第一个字符串的 {@link String}。
     * @param second 表示第二个字符串的 {@link String}。
     * @return 若相等，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * 忽略大小写判断字符串是否以指定后缀结尾。任一参数为 {@code null} 时返回 {@code false}。
     *
     * @param value 表示待判断的字符串的 {@link String}。
     * @param suffix 表示后缀的 {@link String}。
     * @return 若以后缀结尾，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean endsWithIgnoreCase(String value, String suffix) {
        if (value == null || suffix == null || value.length() < suffix.length()) {
            return false;
        }
        return value.regionMatches(true, value.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * 使用 {@link Locale#ROOT} 将字符串转为小写。
     *
     * @param value 表示待转换的字符串的 {@link String}。
     * @return 表示小写字符串的 {@link String}，{@code value} 为 {@code null} 时返回 {@code null}。
     */
    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /**
     * 去除字符串首尾的空白字符。
     *
     * @param value 表示待处理的字符串的 {@link String}。
     * @return 表示处理后的字符串的 {@link String}，{@code value} 为 {@code null} 时返回 {@code null}。
     */
    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * 去除字符串开头连续的指定字符。
     *
     * @param value 表示待处理的字符串的 {@link String}。
     * @param ch 表示待去除的字符的 {@code char}。
     * @return 表示处理后的字符串的 {@link String}，{@code value} 为 {@code null} 时返回 {@code null}。
     */
    public static String trimStart(String value, char ch) {
        if (value == null) {
            return null;
        }
        int index = 0;
        while (index < value.length() && value.charAt(index) == ch) {
            index++;
        }
        return value.substring(index);
    }

    /**
     * 在字符串左侧填充字符，直到达到指定长度。已达到长度的字符串原样返回。
     *
     * @param value 表示待填充的字符串的 {@link String}。
     * @param ch 表示填充字符的 {@code char}。
     * @param length 表示目标长度的 {@code int}。
     * @return 表示填充后的字符串的 {@link String}。
     */
    public static String padLeft(String value, char ch, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = value.length(); i < length; i++) {
            builder.append(ch);
        }
        return builder.append(value).toString();
    }

    /**
     * 当字符串不为空白时，对其进行映射。
     *
     * @param value 表示待映射的字符串的 {@link String}。
     * @param mapper 表示映射方法的 {@link Function}{@code <}{@link String}{@code , }{@link R}{@code >}。
     * @param <R> 表示映射结果的类型。
     * @return 表示映射结果的 {@link R}，字符串为空白时返回 {@code null}。
     */
    public static <R> R mapIfNotBlank(String value, Function<String, R> mapper) {
        return isBlank(value) ? null : mapper.apply(value);
    }

    /**
     * 使用分隔符拆分字符串。空的片段被保留，例如 {@code "/a//b"} 按 {@code '/'} 拆分得到 {@code ["", "a", "", "b"]}。
     *
     * @param value 表示待拆分的字符串的 {@link String}。
     * @param separator 表示分隔符的 {@code char}。
     * @return 表示拆分结果的 {@link String}{@code []}，{@code value} 为 {@code null} 时为空数组。
     */
    public static String[] split(String value, char separator) {
        return splitToList(value, separator).toArray(new String[0]);
    }

    /**
     * 使用分隔符拆分字符串，规则同 {@link #split(String, char)}。
     *
     * @param value 表示待拆分的字符串的 {@link String}。
     * @param separator 表示分隔符的 {@code char}。
     * @return 表示拆分结果的可修改的 {@link List}{@code <}{@link String}{@code >}。
     */
    public static List<String> splitToList(String value, char separator) {
        List<String> parts = new ArrayList<>();
        if (value == null) {
            return parts;
        }
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == separator) {
                parts.add(value.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(value.substring(start));
        return parts;
    }

    /**
     * 使用分隔字符串拆分字符串，得到不重复的片段集合。片段不做修剪。
     *
     * @param value 表示待拆分的字符串的 {@link String}。
     * @param separator 表示分隔字符串的 {@link String}。
     * @return 表示拆分结果的可修改的 {@link Set}{@code <}{@link String}{@code >}，{@code value} 为 {@code null} 时为空集合。
     */
    public static Set<String> splitToSet(String value, String separator) {
        if (value == null) {
            return new LinkedHashSet<>();
        }
        return new LinkedHashSet<>(Arrays.asList(value.split(Pattern.quote(separator), -1)));
    }

    /**
     * 使用分隔符连接各元素的字符串形式。
     *
     * @param separator 表示分隔符的 {@code char}。
     * @param values 表示待连接元素的 {@link Iterable}{@code <?>}。
     * @return 表示连接结果的 {@link String}。
     */
    public static String join(char separator, Iterable<?> values) {
        return join(String.valueOf(separator), values);
    }

    /**
     * 使用分隔符连接各元素的字符串形式。
     *
     * @param separator 表示分隔符的 {@link String}。
     * @param values 表示待连接元素的 {@link Iterable}{@code <?>}。
     * @return 表示连接结果的 {@link String}。
     */
    public static String join(String separator, Iterable<?> values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : ObjectUtils.nullIf(values, Collections.emptyList())) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * 使用分隔符连接数组中各元素的字符串形式。
     *
     * @param separator 表示分隔符的 {@link String}。
     * @param values 表示待连接元素的 {@link Object}{@code []}。
     * @return 表示连接结果的 {@link String}。
     */
    public static String join(String separator, Object[] values) {
        return join(separator, values == null ? null : Arrays.asList(values));
    }

    /**
     * 使用分隔符连接数组中各元素映射得到的字符串。
     *
     * @param separator 表示分隔符的 {@link String}。
     * @param mapper 表示将元素映射为字符串的方法的 {@link Function}{@code <}{@link T}{@code , }{@link String}{@code >}。
     * @param values 表示待连接元素的 {@link T}{@code []}。
     * @param <T> 表示元素的类型。
     * @return 表示连接结果的 {@link String}。
     */
    public static <T> String join(String separator, Function<? super T, String> mapper, T[] values) {
        if (values == null) {
            return "";
        }
        return Stream.of(values).map(mapper).collect(Collectors.joining(separator));
    }

    /**
     * 将字节数组转为小写的十六进制字符串。
     *
     * @param bytes 表示字节数组的 {@code byte[]}。
     * @return 表示十六进制字符串的 {@link String}。
     */
    public static String bytesToString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * 将十六进制字符串转为字节数组，每两个字符对应一个字节。
     *
     * @param hex 表示十六进制字符串的 {@link String}。
     * @return 表示字节数组的 {@code byte[]}。
     * @throws NumberFormatException 当字符串包含非十六进制字符时。
     */
    public static byte[] stringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
