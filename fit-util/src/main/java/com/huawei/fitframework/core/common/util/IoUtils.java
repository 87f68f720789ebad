package com.huawei.fitframework.core.common.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 为输入输出提供工具方法。读取方法不关闭输入流。
 */
public final class IoUtils {
    private IoUtils() {}

    /**
     * 使用 UTF-8 读取输入流的全部内容。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @return 表示读取的内容的 {@link String}。
     * @throws IOException 当读取失败时。
     */
    public static String read(InputStream in) throws IOException {
        return read(in, StandardCharsets.UTF_8);
    }

    /**
     * 使用指定字符集读取输入流的全部内容。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @param charset 表示字符集的 {@link Charset}。
     * @return 表示读取的内容的 {@link String}。
     * @throws IOException 当读取失败时。
     */
    public static String read(InputStream in, Charset charset) throws IOException {
        return new String(in.readAllBytes(), charset);
    }

    /**
     * 从输入流读取指定数量的字节。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @param length 表示字节数量的 {@code int}。
     * @return 表示读取的字节的 {@code byte[]}。
     * @throws IOException 当读取失败，或输入流在读到指定数量的字节之前结束时。
     */
    public static byte[] read(InputStream in, int length) throws IOException {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new EOFException(StringUtils.format("Unexpected end of stream. [expected={0}, actual={1}]",
                    length, bytes.length));
        }
        return bytes;
    }

    /**
     * 关闭资源，忽略关闭时的异常。{@code closeable} 为 {@code null} 时不做任何操作。
     *
     * @param closeable 表示待关闭的资源的 {@link Closeable}。
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // 关闭失败不影响调用方的结果。
        }
    }
}
