/*
 * Converts remote-call arguments and results to and from JSON bytes, using one Jackson mapper and
 * a charset fixed at construction. A request is written as a JSON array with one element per
 * argument, in order. Reading a request parses that array, checks its length against the expected
 * types and converts each element through JsonUtils. A response is a single JSON value, read back
 * by parsing the tree and converting it to the declared type. Empty input and void types yield
 * null.
 */
package com.huawei.fitframework.broker.serialization.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.serialization.MessageSerializer;
import com.huawei.fitframework.broker.serialization.jackson.util.JsonUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.exception.DegradableException;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.SystemError;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import lombok.extern.slf4j.Slf4j;

/**
 * 为FIT框架提供基于Jackson版本的消息序列化器。
 * <p>该序列化器使用Jackson作为底层的序列化器。</p>
 *
 * @see MessageSerializer
 */
@Alias("serializer:1")
@Fitable
@Slf4j
public class JacksonMessageSerializer implements MessageSerializer {
    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private final ObjectMapper mapper;
    private final Charset charset;

    /**
     * 创建 {@link JacksonMessageSerializer} 类型的实例。
     *
     * @param charsetName 表示序列化字符集的 {@link String}。
     */
    public JacksonMessageSerializer(@Value("${serialization.json.charset}") String charsetName) {
        // Fields with no matching property in the target type are ignored instead of failing, so
        // extra fields sent by a peer do not break deserialization.
        this.mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Resolved once and used for every byte conversion in all four methods, so both ends must
        // use the same charset.
        this.charset = charset(charsetName);
    }

    /**
     * A null name gives UTF-8 directly. An illegal or unsupported name logs a warning and also
     * falls back to UTF-8 rather than failing construction.
     */
    private static Charset charset(String charsetName) {
        if (charsetName == null) {
            return DEFAULT_CHARSET;
        }
        try {
            return Charset.forName(charsetName);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException ex) {
            log.warn("Use default charset because the required one is unsupported. [required={}, default={}]",
                    charsetName,
                    DEFAULT_CHARSET.name());
            return DEFAULT_CHARSET;
        }
    }

    @Override
    public byte[] serializeRequest(Type[] argumentTypes, Object[] arguments) {
        // Each argument is added as a POJO node, so the mapper writes it by its runtime type and
        // argumentTypes is not consulted; for example, arguments "a" and 2 become ["a",2].
        ArrayNode array = this.mapper.createArrayNode();
        for (Object argument : arguments) {
            array.addPOJO(argument);
        }
        try {
            String json = this.mapper.writeValueAsString(array);
            return json.getBytes(this.charset);
        } catch (JsonProcessingException ex) {
            throw new DegradableException(SystemError.JSON_SERIALIZATION_PROCESSING_ERROR.getCode(),
                    SystemError.JSON_SERIALIZATION_PROCESSING_ERROR.getMessage(),
                    "Fail to write input arguments as a JSON.",
                    ex);
        }
    }

    @Override
    public Object[] deserializeRequest(Type[] argumentClasses, byte[] data) {
        String json = new String(data, this.charset);
        // Throws SerializationException when the text is not JSON or its top-level value is not an
        // array, such as an object.
        ArrayNode array = JsonUtils.parseNode(this.mapper, ArrayNode.class, json);
        // The count is checked before any conversion; for example, [1,2] against three types fails
        // with "Total 2 arguments supplied but 3 required."
        if (array.size() != argumentClasses.length) {
            throw new DegradableException(SystemError.SERIALIZATION_FORMAT_ERROR.getCode(),
                    SystemError.SERIALIZATION_FORMAT_ERROR.getMessage(),
                    StringUtils.format("Total {0} arguments supplied but {1} required.",
                            array.size(),
                            argumentClasses.length));
        }
        Object[] arguments = new Object[argumentClasses.length];
        for (int i = 0; i < argumentClasses.length; i++) {
            // Element i is converted to type i, and constructType lets generic parameterized types
            // be honoured.
            arguments[i] = JsonUtils.deserializeNode(this.mapper, array.get(i), argumentClasses[i]);
        }
        return arguments;
    }

    @Override
    public <T> byte[] serializeResponse(Type dataType, T data) {
        String json;
        try {
            json = this.mapper.writeValueAsString(data);
        } catch (JsonProcessingException ex) {
            throw new FitException(SystemError.JSON_SERIALIZATION_PROCESSING_ERROR.getCode(),
                    SystemError.JSON_SERIALIZATION_PROCESSING_ERROR.getMessage(),
                    "Fail to write input arguments as a JSON.",
                    ex);
        }
        return json.getBytes(this.charset);
    }

    @Override
    public <T> T deserializeResponse(Type dataType, byte[] data) {
        // A missing or empty body is treated as no result and returns null without parsing.
        if (data == null || data.length <= 0) {
            return null;
        } else {
            // For a void return type any bytes are ignored and null is returned.
            if (this.isVoid(dataType)) {
                return null;
            }
            String json = new String(data, this.charset);
            try {
                // Only parse errors are wrapped with the type name; conversion errors raised by
                // convertValue pass through unchanged.
                return JsonUtils.deserializeNode(this.mapper, this.mapper.readTree(json), dataType);
            } catch (JsonProcessingException e) {
                throw new FitException(SystemError.JSON_DESERIALIZATION_PROCESSING_ERROR.getCode(),
                        SystemError.JSON_DESERIALIZATION_PROCESSING_ERROR.getMessage(),
                        StringUtils.format("dataType={0}", dataType.getTypeName()),
                        e);
            }
        }
    }

    private boolean isVoid(Type dataClass) {
        // Covers both the boxed Void class and the primitive void type.
        return dataClass == Void.class || dataClass == void.class;
    }

    @Override
    public boolean isSupportedSerialization(String genericableId) {
        // Every genericable id is accepted, so this serializer never declines a call.
        return true;
    }
}
