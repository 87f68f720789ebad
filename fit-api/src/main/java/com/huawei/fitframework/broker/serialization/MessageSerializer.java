package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.annotation.Genericable;

import java.lang.reflect.Type;

/**
 * 为序列化服务和反序列化服务提供序列化能力。
 *
 */
@Genericable
public interface MessageSerializer {
    /**
     * 判断是否支持给定泛服务的序列化。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @return 如果支持 {@code true}；如果不支持 {@code false}。
     */
    boolean isSupportedSerialization(String genericableId);

    /**
     * 将请求参数序列化为 byte[]。
     *
     * @param types 表示请求参数类型信息集合的 {@link Type}{@code []}。
     * @param args 表示请求参数信息集合的 {@link Object}{@code []}。
     * @return 表示序列化后的字节数组的 {@code byte[]}。
     */
    byte[] serializeRequest(Type[] types, Object[] args);

    /**
     * 将字节数据反序列化为请求参数。
     *
     * @param types 表示请求参数类型信息集合的 {@link Type}{@code []}。
     * @param bytes 表示序列化字节数组的 {@code byte[]}。
     * @return 表示反序列化后的请求参数信息集合的 {@link Object}{@code []}。
     */
    Object[] deserializeRequest(Type[] types, byte[] bytes);

    /**
     * 将返回结果序列化为字节数据。
     *
     * @param type 表示请求响应信息的 {@link Type}。
     * @param value 表示原始数据的 {@link T}。
     * @param <T> 表示原始数据类型的泛型的 {@link T}。
     * @return 表示序列化之后的字节数据的 {@code byte[]}。
     */
    <T> byte[] serializeResponse(Type type, T value);

    /**
     * 将字节数据反序化为指定类型的返回结果。
     *
     * @param type 表示反序格式的 {@link Type}。
     * @param bytes 表示待反序列化字节数组的 {@code byte[]}。
     * @param <T> 表示反序本地返回值类型的泛型的 {@link T}。
     * @return 表示反序列化报文中所返回的指定返回值。
     */
    <T> T deserializeResponse(Type type, byte[] bytes);
}
