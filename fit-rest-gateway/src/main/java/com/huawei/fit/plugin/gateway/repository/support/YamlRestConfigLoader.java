/*
 * Parses a YAML document into RestMapping objects. The document holds a "genericables" list, and
 * each section carries an "id" and a "rest" block with a "type" and a "mappings" list. Each
 * mapping supplies uri, method, params and responseTemplate, and each param entry supplies from,
 * key, default-value, param and param-type. The three load overloads descend level by level and
 * use child to read keys, so absent keys fall back to empty defaults. A param whose "param" value
 * is missing or does not match PARAM_PATTERN fails the whole load.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fit.plugin.gateway.repository.RestMappingLoader;
import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.YamlSerializer;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示从 Yaml 读取 REST 路由信息的读取器。
 */
@Slf4j
@Fitable
@Alias(value = "rest-config.loader.yaml")
public class YamlRestConfigLoader implements RestMappingLoader {
    /**
     * Matches values such as "$[0].user.name": group 1 is the index "0" and group 2 is
     * ".user.name", where each segment starts with a dot and contains no further dot; for "$[2]",
     * group 2 is empty.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("^\\$\\[(\\d+)]((\\.[^.]+)*)$");

    private final YamlSerializer serializer;

    /**
     * 使用 YAML 序列化器初始化 {@link YamlRestConfigLoader} 的新实例。
     *
     * @param serializer 表示 YAML 序列化器的 {@link YamlSerializer}。
     */
    public YamlRestConfigLoader(@Fit YamlSerializer serializer) {
        this.serializer = Validation.notNull(serializer, "The serializer for yaml cannot be null.");
    }

    @Override
    public List<RestMapping> load(InputStream in) {
        // When the top-level "genericables" key is absent, the result is an empty list.
        Map<String, Object> values = this.serializer.deserialize(in);
        List<Map<String, Object>> config = child(values, "genericables", Collections.emptyList());
        return config.stream().map(YamlRestConfigLoader::load).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * id defaults to an empty string and rest to an empty map, so type can be null and there can
     * be no mappings.
     */
    private static List<RestMapping> load(Map<String, Object> section) {
        String genericableId = child(section, "id", "");
        Map<String, Object> restConfigs = child(section, "rest", Collections.emptyMap());
        String type = child(restConfigs, "type");
        List<Map<String, Object>> mappings = child(restConfigs, "mappings", Collections.emptyList());
        return mappings.stream()
                .map(mapping -> load(genericableId, type, mapping))
                .collect(Collectors.toList());
    }

    /**
     * The section's genericable id and HTTP type are copied onto every mapping it lists; params
     * default to an empty list and responseTemplate to an empty string.
     */
    private static RestMapping load(String genericableId, String type, Map<String, Object> values) {
        RestMapping mapping = RestMapping.builder()
                .uri(Validation.notBlank(child(values, "uri"), ""))
                .genericId(genericableId)
                .method(HttpMethod.from(child(values, "method")))
                .httpType(type)
                .paramMappings(child(values, "params", Collections.<Map<String, Object>>emptyList()).stream()
                        .map(YamlRestConfigLoader::param)
                        .collect(Collectors.toList()))
                .responseTemplate(child(values, "responseTemplate", ""))
                .build();
        log.debug("REST mapping loaded. [uri={}, method={}, genericable={}]",
                mapping.getUri(),
                mapping.getMethod().name(),
                mapping.getGenericId());
        return mapping;
    }

    private static ParamMapping param(Map<String, Object> values) {
        // A missing param leaves the matcher null, so both a missing and a malformed value end in
        // the same IllegalStateException; because the pattern is anchored, find requires a full
        // match.
        String param = child(values, "param");
        Matcher matcher = ObjectUtils.mapIfNotNull(param, PARAM_PATTERN::matcher);
        if (matcher == null || !matcher.find()) {
            throw new IllegalStateException(StringUtils.format("Invalid param of REST mapping. [param={0}]", param));
        }
        // For "$[1].id", the index is 1 and the toKey is "id"; HttpParamType.valueOf throws when
        // "from" is missing or is not an enum constant name.
        return ParamMapping.builder()
                .from(HttpParamType.valueOf(child(values, "from")))
                .fromKey(child(values, "key"))
                .defaultValue(child(values, "default-value"))
                .index(ObjectUtils.mapIfNotNull(matcher, nonNull -> Integer.parseInt(nonNull.group(1))))
                .toKey(ObjectUtils.mapIfNotNull(matcher, nonNull -> StringUtils.trimStart(nonNull.group(2), '.')))
                .to(ParamTypeEnum.getOrDefault(child(values, "param-type")))
                .build();
    }

    /**
     * The cast is unchecked because of erasure, so a YAML value of the wrong type fails with
     * ClassCastException at the caller's use.
     */
    @SuppressWarnings("unchecked")
    private static <T> T child(Map<String, Object> values, String key) {
        return (T) values.get(key);
    }

    /**
     * Used for keys whose absence should give the supplied default instead of null.
     */
    private static <T> T child(Map<String, Object> values, String key, T defaultValue) {
        return ObjectUtils.nullIf(child(values, key), defaultValue);
    }
}
