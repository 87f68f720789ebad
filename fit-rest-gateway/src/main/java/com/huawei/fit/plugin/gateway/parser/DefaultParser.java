/*
 * Turns a YAML stream into REST mappings. The stream is deserialized into a map and the list under
 * the "genericables" key is taken from it. Each entry in that list goes to a RestMappingConverter,
 * and the collection it returns for each entry is flattened into one list that keeps the order of
 * the entries.
 */
package com.huawei.fit.plugin.gateway.parser;

import com.huawei.fit.plugin.gateway.converter.RestMappingConverter;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.serialization.YamlSerializer;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Parser接口默认实现类。
 */
@Fitable
public class DefaultParser implements Parser {
    /**
     * Top-level YAML key whose value must be a list of maps, one map per entry handed to the
     * converter.
     */
    private static final String GENERICABLES = "genericables";

    private final RestMappingConverter converter = new RestMappingConverter();
    private final YamlSerializer yamlSerializer;

    /**
     * 该类的构造函数。
     *
     * @param yamlSerializer 表示Yaml序列化的 {@link YamlSerializer}。
     */
    public DefaultParser(@Fit final YamlSerializer yamlSerializer) {
        this.yamlSerializer = yamlSerializer;
    }

    @Override
    public List<RestMapping> parse(InputStream in) {
        // A null stream gives an empty list, and the serializer is never called.
        if (in == null) {
            return Collections.emptyList();
        }
        Map<String, Object> genericablesConfig = (Map<String, Object>) yamlSerializer.deserialize(in);
        // Each entry may produce zero or more mappings. flatMap joins them, so two entries giving
        // 2 and 3 mappings produce a single list of 5.
        return this.getGenericableConfigs(genericablesConfig)
                .stream()
                .map(converter::convert)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> getGenericableConfigs(Map<String, Object> genericablesConfig) {
        List<Map<String, Object>> genericableConfigs = (List<Map<String, Object>>) genericablesConfig.get(GENERICABLES);
        // When the "genericables" key is missing, this returns an empty list instead of null, so
        // parse returns no mappings rather than failing in the stream.
        if (genericableConfigs == null) {
            return Collections.emptyList();
        }
        return genericableConfigs;
    }
}
