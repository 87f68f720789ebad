/*
 * 替代说明：本文件替代厂商内部库 SmartKit drop 公共库（com.huawei.smartkit.drop）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员，序列化交给 Jackson。
 * 对象按字段读写（含无 setter 的字段）；没有无参构造器的类经带参构造器按参数名创建，
 * 因此这样的类需以 -parameters 编译。
 */

package com.huawei.smartkit.drop.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConstructorDetector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

/**
 * JSON 工具类
 */
public final class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .registerModule(new ParameterNamesModule())
            .setConstructorDetector(ConstructorDetector.USE_PROPERTIES_BASED)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonUtils() {
    }

    /**
     * 对象转 JSON 字符串
     *
     * @param obj 对象
     * @return JSON 字符串
     * @throws UncheckedIOException 无法序列化时抛出
     */
    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * JSON 数组字符串转列表
     *
     * @param json JSON 字符串
     * @param clazz 元素类型
     * @param <T> 元素类型
     * @return 列表
     * @throws UncheckedIOException JSON 非法或无法转为该类型时抛出
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        TypeFactory typeFactory = MAPPER.getTypeFactory();
        try {
            return MAPPER.readValue(json, typeFactory.constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * JSON 对象字符串转 Map
     *
     * @param json JSON 字符串
     * @param keyClass 键类型
     * @param valueClass 值类型
     * @param <K> 键类型
     * @param <V> 值类型
     * @return Map
     * @throws UncheckedIOException JSON 非法或无法转为该类型时抛出
     */
    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClass, Class<V> valueClass) {
        TypeFactory typeFactory = MAPPER.getTypeFactory();
        try {
            return MAPPER.readValue(json, typeFactory.constructMapType(Map.class, keyClass, valueClass));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
