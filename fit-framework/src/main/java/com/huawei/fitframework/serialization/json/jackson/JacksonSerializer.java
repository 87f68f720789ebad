/*
 * Converts between Java objects and JSON text through one shared Jackson ObjectMapper, which is
 * set to ignore JSON properties that have no matching target field. Each read method returns null
 * for blank input and checks the target type when one is needed. Jackson failures are rethrown as
 * SerializationException, with the input text and the target type name in the message. The typed
 * list reader builds a List type at run time so that Jackson can map each element to the requested
 * type.
 */
package com.huawei.fitframework.serialization.json.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.serialization.SerializationException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示基于 Jackson 的序列化器。
 *
 */
@Slf4j
@Fitable
public class JacksonSerializer implements JsonSerializer {
    /**
     * With FAIL_ON_UNKNOWN_PROPERTIES turned off, reading {"a":1,"extra":2} into a class that has
     * only field a drops extra instead of failing.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(
            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
            false);

    @Override
    public String serialize(Object object) {
        try {
            return this.mapper.writeValueAsString(object);
        } catch (JsonProcessingException ex) {
            // Jackson's checked exception becomes the framework's SerializationException, and the
            // original exception is kept as the cause.
            throw new SerializationException(StringUtils.format("Fail to serialize [{0}] to [String].", object), ex);
        }
    }

    @Override
    public <T> T deserialize(String data, Type dataClass) {
        // The blank check runs before the type check, so blank data with a null dataClass returns
        // null instead of throwing.
        if (StringUtils.isBlank(data)) {
            return null;
        }
        Validation.notNull(dataClass, () -> new SerializationException(StringUtils.format(
                "Fail to deserialize [{0}], data class is null.",
                data)));
        try {
            // constructType accepts any reflective Type, so a generic type such as a
            // ParameterizedType keeps its type arguments when read.
            JavaType javaType = this.mapper.constructType(dataClass);
            return this.mapper.readValue(data, javaType);
        } catch (IOException ex) {
            throw new SerializationException(StringUtils.format("Fail to deserialize [{0}] to [{1}].",
                    data,
                    dataClass.getTypeName()), ex);
        }
    }

    @Override
    public Map<String, Object> deserialize2Map(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        try {
            // The anonymous TypeReference captures the full generic type Map<String, Object>, so
            // nested JSON objects come back as maps and arrays as lists.
            return this.mapper.readValue(data, new TypeReference<Map<String, Object>>() {});
        } catch (IOException ex) {
            throw new SerializationException(StringUtils.format("Fail to deserialize [{0}] to [Map<String, Object>].",
                    data), ex);
        }
    }

    @Override
    public <T> List<T> deserialize2List(String data, Type dataClass) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        Validation.notNull(dataClass, () -> new SerializationException(StringUtils.format(
                "Fail to deserialize [{0}] to [List], data class is null.",
                data)));
        try {
            // A TypeReference cannot capture the variable dataClass, so List<dataClass> is
            // assembled by hand. For example, User.class yields List<User>, and each element is
            // read as a User instead of a map. The owner type is null because List is a top-level
            // type.
            JavaType javaType = this.mapper.constructType(new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[] {dataClass};
                }

                @Override
                public Type getRawType() {
                    return List.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            });
            return this.mapper.readValue(data, javaType);
        } catch (IOException ex) {
            throw new SerializationException(StringUtils.format("Fail to deserialize [{0}] to [List<{1}>].",
                    data,
                    dataClass.getTypeName()), ex);
        }
    }

    @Override
    public List<Object> deserialize2List(String data) {
        if (StringUtils.isBlank(data)) {
            return null;
        }
        try {
            // Without an element type, JSON objects inside the array become maps and numbers use
            // Jackson's default numeric types.
            return this.mapper.readValue(data, new TypeReference<List<Object>>() {});
        } catch (IOException ex) {
            throw new SerializationException(StringUtils.format("Fail to deserialize [{0}] to [List<Object>].",
                    data), ex);
        }
    }
}
