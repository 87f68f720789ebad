/*
 * Turns JSON text into RestMapping objects. The stream variant reads the input as UTF-8 text and
 * hands it to the string variant. The string variant parses a top-level list, treats each element
 * as a key/value map, and builds a mapping and its parameter mappings from it. Entries that are
 * disabled or fail validation are dropped. Malformed JSON is logged and yields an empty list
 * instead of an exception. The only state is the serializer.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fit.plugin.gateway.repository.RestMappingLoader;
import com.huawei.fit.plugin.gateway.utils.ValueUtils;
import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.CodeableEnum;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.serialization.SerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * JSON格式的REST映射类。<br>
 * The REST mapping loader in JSON format.
 */
@Slf4j
@Fitable
@Alias("rest-config.loader.json")
public class JsonRestMappingLoader implements RestMappingLoader {
    private final JsonSerializer serializer;

    /**
     * 构造JSON格式的REST映射类。<br>
     * Creates a REST mapping loader in JSON format.
     *
     * @param serializer 表示JSON序列化器的 {@link JsonSerializer}。<br>
     *                   The serializer for JSON as an {@link JsonSerializer}.
     * @throws IllegalArgumentException 当 {@code serializer} 为 {@code null} 时。<br>
     *                                  If the {@code serializer} is {@code null}.
     */
    public JsonRestMappingLoader(@Fit JsonSerializer serializer) {
        // A missing serializer fails at construction, not on the first load.
        this.serializer = Validation.notNull(serializer, "The serializer for JSON cannot be null.");
    }

    @Override
    public List<RestMapping> load(InputStream in) throws IOException {
        // The whole input is read into memory before parsing.
        String content = IoUtils.read(in, StandardCharsets.UTF_8);
        return this.load(content);
    }

    @Override
    public List<RestMapping> load(String json) {
        List<Object> configs;
        try {
            // The top level must deserialize as a list; any other shape is handled by the catch
            // below.
            configs = this.serializer.deserialize2List(json);
        } catch (SerializationException e) {
            log.warn("Fail to deserialize json when load mapping. [json={}]", json);
            log.debug("Fail to deserialize json when load mapping.", e);
            return Collections.emptyList();
        }
        // A bad entry becomes null and is filtered out, so it does not discard the valid ones. The
        // surviving mappings keep their order from the input.
        return configs.stream()
                .map(ValueUtils::<Map<String, Object>>cast)
                .map(JsonRestMappingLoader::loadMapping)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private static RestMapping loadMapping(Map<String, Object> values) {
        // Only a Boolean false disables an entry. A missing key or the string "false" leaves it
        // enabled.
        if (Boolean.FALSE.equals(values.get("restSwitch"))) {
            return null;
        }

        // Every field is read from the map before validation, so a bad field is reported through
        // the checks below.
        RestMapping mapping = RestMapping.builder()
                .uri(ValueUtils.get(values, "uri"))
                .genericId(ValueUtils.get(values, "genericId"))
                .method(HttpMethod.from(ValueUtils.get(values, "method")))
                .ruleId(ValueUtils.get(values, "ruleId"))
                .paramMappings(params(ValueUtils.get(values, "paramMappings")))
                .responseTemplate(ValueUtils.get(values, "responseTemplate"))
                .build();

        // The uri and genericId must be non-blank, the method must be present, and
        // responseTemplate must be non-null but may be empty. The ruleId and paramMappings are not
        // checked. The first failed check turns the entry into null.
        try {
            Validation.notBlank(mapping.getUri(), "Uri of mapping is empty.");
            Validation.notNull(mapping.getMethod(), "Method of mapping is null.");
            Validation.notBlank(mapping.getMethod().name(), "Method of mapping is empty.");
            Validation.notBlank(mapping.getGenericId(), "Genericable id of mapping is empty.");
            Validation.notNull(mapping.getResponseTemplate(), "Response template of mapping is null.");
        } catch (IllegalArgumentException e) {
            log.warn("Fail to load mapping: {}.", e.getMessage());
            return null;
        }

        log.debug("REST mapping loaded. [uri={}, method={}, genericable={}]",
                mapping.getUri(), mapping.getMethod().name(), mapping.getGenericId());

        return mapping;
    }

    /**
     * A null list is treated as empty and gives no parameters. Otherwise each element's position
     * is passed to param as its fallback index.
     */
    private static List<ParamMapping> params(List<Object> values) {
        return IntStream.range(0, ObjectUtils.<List<Object>>nullIf(values, Collections.emptyList()).size())
                .mapToObj(index -> param(index, ValueUtils.<Map<String, Object>>cast(values.get(index))))
                .collect(Collectors.toList());
    }

    /**
     * An explicit "index" value wins over the position. For example, the second element gets 1
     * with no "index" key, and 3 with "index": 3. The fields httpParamType and paramType are
     * mapped through their enums, and the other values are copied as they are.
     */
    private static ParamMapping param(int index, Map<String, Object> values) {
        return ParamMapping.builder()
                .from(CodeableEnum.fromCode(HttpParamType.class, ValueUtils.get(values, "httpParamType")))
                .fromKey(ValueUtils.get(values, "configKey"))
                .to(ParamTypeEnum.getOrDefault(ValueUtils.get(values, "paramType")))
                .toKey(ValueUtils.get(values, "key"))
                .index(ObjectUtils.nullIf(ValueUtils.get(values, "index"), index))
                .defaultValue(ValueUtils.get(values, "defaultValue"))
                .build();
    }
}
