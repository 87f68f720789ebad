package com.huawei.fitframework.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 表示对象与字节流之间的序列化器。
 *
 * @param <T> 表示被序列化的对象的类型。
 */
public interface ByteSerializer<T> {
    /**
     * 将对象序列化到输出流。
     *
     * @param object 表示待序列化的对象的 {@link T}。
     * @param out 表示输出流的 {@link OutputStream}。
     * @throws IOException 当写入失败时。
     */
    void serialize(T object, OutputStream out) throws IOException;

    /**
     * 从输入流反序列化对象。
     *
     * @param in 表示输入流的 {@link InputStream}。
     * @return 表示反序列化所得对象的 {@link T}。
     * @throws IOException 当读取失败时。
     */
    T deserialize(InputStream in) throws IOException;

    /**
     * 使用序列化器将对象序列化为字节数组。
     *
     * @param serializer 表示序列化器的 {@link ByteSerializer}{@code <}{@link T}{@code >}。
     * @param object 表示待序列化的对象的 {@link T}。
     * @param <T> 表示被序列化的对象的类型。
     * @return 表示序列化结果的 {@code byte[]}。
     * @throws IllegalStateException 当序列化失败时。
     */
    static <T> byte[] serialize2Bytes(ByteSerializer<T> serializer, T object) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            serializer.serialize(object, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Fail to serialize object to bytes.", e);
        }
    }

    /**
     * 使用序列化器从字节数组反序列化对象。
     *
     * @param serializer 表示序列化器的 {@link ByteSerializer}{@code <}{@link T}{@code >}。
     * @param bytes 表示待反序列化的字节数组的 {@code byte[]}。
     * @param <T> 表示被序列化的对象的类型。
     * @return 表示反序列化所得对象的 {@link T}。
     * @throws IllegalStateException 当反序列化失败时。
     */
    static <T> T deserialize(ByteSerializer<T> serializer, byte[] bytes) {
        try (InputStream in = new ByteArrayInputStream(bytes)) {
            return serializer.deserialize(in);
        } catch (IOException e) {
            throw new IllegalStateException("Fail to deserialize object from bytes.", e);
        }
    }
}
