package com.huawei.fitframework.broker.serialization.jackson.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.serialization.SerializationException;

import java.lang.reflect.Type;

/**
 * 用于执行 {@link JsonNode 实体} 处理的工具类。
 *
 */
public class JsonUtils {
    private JsonUtils() {}

    /**
     * 将字符串解析为 JsonNode。
     *
     * @param json 表示JSON内容的 {@link String}。
     * @return 表示解析后的JSON内容的 {@link JsonNode}。
     * @throws SerializationException 当无法从 {@code json} 中读取 JSON 信息时。
     */
    public static <T extends JsonNode> T parseNode(ObjectMapper mapper, Class<T> nodeClass, String json) {
        try {
            JsonNode node = mapper.readTree(json);
            // Valid JSON of the wrong node kind is rejected, for example an object where an
            // ArrayNode is required.
            if (!nodeClass.isInstance(node)) {
                throw new SerializationException(StringUtils.format("The input arguments is not an instance of {0}.",
                        nodeClass.getName()));
            } else {
                // This cast holds because isInstance passed above.
                return (T) node;
            }
        } catch (JsonProcessingException ex) {
            throw new SerializationException("Fail to read JSON array from input bytes.", ex);
        }
    }

    /**
     * 解析 json 节点。
     *
     * @param mapper 表示数据映射器的 {@link ObjectMapper}。
     * @param node 表示待解析的 json 节点的 {@link JsonNode}。
     * @param objectType 表示反序列化的对象类型的 {@link Type}。
     * @param <T> 表示反序列化的对象类型。
     * @return 返回表示反序列化后的对象的 {@link T}。
     */
    public static <T> T deserializeNode(ObjectMapper mapper, JsonNode node, Type objectType) {
        // constructType keeps generic parameters, so a type like List<String> converts its
        // elements rather than leaving them as raw maps or nodes.
        return mapper.convertValue(node, mapper.constructType(objectType));
    }
}
