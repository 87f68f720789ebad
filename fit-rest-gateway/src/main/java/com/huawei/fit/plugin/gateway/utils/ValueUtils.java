package com.huawei.fit.plugin.gateway.utils;

import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 值相关工具类。
 *
 */
public class ValueUtils {
    /**
     * This is a static helper holder and is never instantiated.
     */
    private ValueUtils() {}

    /**
     * 获取 Map 中给定的键指向的值，带泛型转换。
     * <p>JDK 的类型推断较为薄弱，此时可以使用本接口，无需强制转换。</p>
     *
     * @param values 表示键值对的 {@link Map}{@code <}{@link K}{@code, }{@link V}{@code >}。
     * @param key 表示给定的键的 {@link K}。
     * @param <K> 表示键的类型的 {@link K}。
     * @param <V> 表示 Map 的值的类型的 {@link V}。
     * @param <R> 表示推断的返回值的类型的 {@link R}。
     * @return 表示指定泛型值的 {@link R}。
     */
    public static <K, V, R> R get(Map<K, V> values, K key) {
        return ValueUtils.cast(ObjectUtils.mapIfNotNull(values, valuesMap -> valuesMap.get(key)));
    }

    /**
     * 将某个值强制转换为指定类型的值。
     * <p>JDK 的类型推断较为薄弱，此时可以使用本方法，无需强制转换。</p>
     *
     * @param value 表示待转换的值的 {@link Object}。
     * @param <T> 表示要转换为的类型的 {@link T}。
     * @return 表示转换后的值的 {@link T}。
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }

    /**
     * 获取指定文件的摘要值。
     *
     * @param file 表示待计算摘要的文件的 {@link File}。
     * @param algorithm 表示摘要算法的 {@link String}。
     * @param bufferSize 表示计算摘要值时使用的缓冲区大小的 {@code int}。
     * @return 表示文件的摘要值的 {@link String}。
     */
    public static String digest(File file, String algorithm, int bufferSize) {
        Validation.notNull(file, "The file to compute digest cannot be null.");
        Validation.notBlank(algorithm, "The algorithm to compute digest cannot be null.");
        Validation.greaterThan(bufferSize, 0, "The buffer size to compute digest must be positive.");

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(
                    StringUtils.format("Digest algorithm not found. [algorithm={0}]", algorithm),
                    ex);
        }

        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            long total = file.length();
            byte[] buffer = new byte[bufferSize];
            for (long read = 0; read < total; ) {
                int part = in.read(buffer, 0, buffer.length);
                digest.update(buffer, 0, part);
                read += part;
            }
            data = digest.digest();
        } catch (IOException ex) {
            throw new IllegalStateException(
                    StringUtils.format("Failed to read file to compute digest. [file={0}, error={1}]",
                            FileUtils.path(file),
                            ex.getMessage()),
                    ex);
        }
        return hex(data);
    }

    /**
     * Each byte becomes two lowercase hex characters, so a 32-byte digest yields 64 characters.
     */
    private static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte aByte : data) {
            appendHex(builder, aByte);
        }
        return builder.toString();
    }

    private static void appendHex(StringBuilder builder, byte value) {
        // Widening to an unsigned int keeps negative bytes from sign-extending. For example, byte
        // -85 becomes 171, whose high nibble 10 and low nibble 11 give "ab".
        int intValue = Byte.toUnsignedInt(value);
        appendSingleHex(builder, intValue >> 4 & 0x0F);
        appendSingleHex(builder, intValue & 0x0F);
    }

    private static void appendSingleHex(StringBuilder builder, int value) {
        // Values 0–9 map to the characters '0'–'9', and 10–15 map to 'a'–'f'.
        if (value < 10) {
            builder.append((char) (value + 0x30));
        } else {
            builder.append((char) (value - 10 + 0x61));
        }
    }
}
