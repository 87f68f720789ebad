/*
 * 替代说明：本文件替代厂商内部库 SmartKit 工具基础库（com.huawei.yinglong.smartkit.base）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.yinglong.smartkit.base.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象转换工具类，转换交给 Jackson
 */
public final class ObjectMapperUtils {
    private static final Logger log = LoggerFactory.getLogger(ObjectMapperUtils.class);

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private ObjectMapperUtils() {
    }

    /**
     * 取 Map 中指定键的值并转换为指定类型
     *
     * @param map 源 Map，可为 null
     * @param clazz 目标类型
     * @param key 键
     * @param defaultValue 默认值
     * @param <T> 目标类型
     * @return 转换结果；Map 为 null、键不存在、值为 null 或无法转换时返回默认值
     */
    public static <T> T transKey(Map<?, ?> map, Class<T> clazz, String key, T defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        return transObject(map.get(key), clazz, defaultValue);
    }

    /**
     * 将对象转换为指定类型
     *
     * @param obj 源对象，可为 null
     * @param clazz 目标类型
     * @param defaultValue 默认值
     * @param <T> 目标类型
     * @return 转换结果；对象为 null 或无法转换时返回默认值
     */
    public static <T> T transObject(Object obj, Class<T> clazz, T defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        if (clazz.isInstance(obj)) {
            return clazz.cast(obj);
        }
        try {
            return MAPPER.convertValue(obj, clazz);
        } catch (IllegalArgumentException e) {
            log.warn("trans {} to {} failed: {}", obj.getClass().getName(), clazz.getName(), e.getMessage());
            return defaultValue;
        }
    }
}
