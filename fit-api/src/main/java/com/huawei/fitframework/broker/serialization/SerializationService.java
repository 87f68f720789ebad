package com.huawei.fitframework.broker.serialization;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Optional;
import java.util.Set;

/**
 * 为序列化/反序列化提供服务。
 * <p>同时管理着不同的 {@link MessageSerializer}。</p>
 *
 */
@Genericable
public interface SerializationService {
    /**
     * 初始化整个实体。
     */
    void init();

    /**
     * 获取指定格式的 {@link MessageSerializer MessageSerializer}。
     * <p>注意：返回的是 {@link Optional Optional}，表示序列化有可能返回空。</p>
     *
     * @param format 表示数据格式的 {@code int}。
     * @return 序列化在复杂场景下可能找不到指定的序列化插件，所以返回的类型为 {@link Optional Optional}。
     */
    Optional<MessageSerializer> get(int format);

    /**
     * 获取指定格式的 {@link Set Set}{@code <}{@link Integer}{@code >}。
     *
     * @param genericableId 表示泛服务标识的 {@link String}。
     * @return 给定泛服务在服务端支持的数据格式列表，属于 {@link Set Set}{@code <}{@link Integer}{@code >}，每个 {@link Integer}
     * 代表对应的数据格式。
     */
    Set<Integer> getSupportedFormats(String genericableId);

    /**
     * 获取服务端支持的数据格式列表。
     *
     * @return 服务端支持的数据格式列表。{@link Set}{@code <}{@link Integer}{@code >}。
     */
    Set<Integer> listSupportedFormats();

    /**
     * 获取指定格式的 {@link MessageSerializer MessageSerializer}。如果没找到指定序列化，会抛出异常。
     *
     * @param format 表示数据格式的 {@code int}。
     * @return 表示序列化容器信息的 {@link MessageSerializer}。
     * @throws IllegalStateException 没有找到指定序列化插件时。
     */
    default MessageSerializer require(int format) {
        // get returns empty when no serializer matches. This turns that case into an
        // IllegalStateException naming the format, so callers that cannot continue need not unwrap
        // the Optional.
        return get(format).orElseThrow(() -> new IllegalStateException(
                StringUtils.format("MessageSerializer required but not found. [format={0}]", format)));
    }
}
