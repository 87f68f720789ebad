package com.huawei.fitframework.core.common.util;

import java.nio.charset.StandardCharsets;

/**
 * 为值与字节序列的转换提供工具方法。数值使用大端序，字符串使用 UTF-8。
 */
public final class Convert {
    private Convert() {}

    /**
     * 将 {@code short} 转为 2 个字节（大端序）。
     *
     * @param value 表示值的 {@code short}。
     * @return 表示字节序列的 {@code byte[]}。
     */
    public static byte[] toBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * 将 {@code byte} 转为 1 个字节。
     *
     * @param value 表示值的 {@code byte}。
     * @return 表示字节序列的 {@code byte[]}。
     */
    public static byte[] toBytes(byte value) {
        return new byte[] {value};
    }

    /**
     * 将字符串转为 UTF-8 字节序列。
     *
     * @param value 表示字符串的 {@link String}。
     * @return 表示字节序列的 {@code byte[]}。
     */
    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 将前 2 个字节（大端序）转为 {@code short}。
     *
     * @param bytes 表示字节序列的 {@code byte[]}。
     * @return 表示值的 {@code short}。
     */
    public static short toShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    /**
     * 将第 1 个字节转为 {@code byte}。
     *
     * @param bytes 表示字节序列的 {@code byte[]}。
     * @return 表示值的 {@code byte}。
     */
    public static byte toByte(byte[] bytes) {
        return bytes[0];
    }

    /**
     * 将 UTF-8 字节序列转为字符串。
     *
     * @param bytes 表示字节序列的 {@code byte[]}。
     * @return 表示字符串的 {@link String}。
     */
    public static String toString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
