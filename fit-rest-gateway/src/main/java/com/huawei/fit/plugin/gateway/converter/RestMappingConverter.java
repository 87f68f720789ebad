/*
 * Converts one genericable's configuration map into its REST mappings. The map must carry an "id".
 * Its optional "rest" section supplies a type shared by every mapping and a required "mappings"
 * list. Each entry in that list becomes one RestMapping with a URI and method, plus parameter
 * mappings built by ParamMappingConverter when present.
 */
package com.huawei.fit.plugin.gateway.converter;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 描述映射转换
 *
 */
public class RestMappingConverter implements Converter<Map<String, Object>, List<RestMapping>> {
    private static final String ID = "id";

    private static final String REST = "rest";

    private static final String TYPE = "type";

    private static final String MAPPINGS = "mappings";

    /**
     * One ParamMappingConverter is reused for every parameter, since it holds only static
     * constants and keeps no per-call state.
     */
    private final ParamMappingConverter converter = new ParamMappingConverter();

    @Override
    public List<RestMapping> convert(Map<String, Object> genericableConfig) {
        String genericableId = Validation.notBlank(ObjectUtils.cast(genericableConfig.get(ID)), "No genericableId config.");
        Map<String, Object> restConfig = ObjectUtils.cast(genericableConfig.get(REST));
        // A missing or empty rest section yields an empty list, while a present rest section
        // without "mappings" fails validation.
        if (MapUtils.isEmpty(restConfig)) {
            return Collections.emptyList();
        }
        String type = ObjectUtils.cast(restConfig.get(TYPE));
        List<Map<String, Object>> mappings = Validation.notNull(ObjectUtils.cast(restConfig.get(MAPPINGS)),
                "No mapping config. [genericableId={0}]",
                genericableId);
        // Null entries in the mappings list are skipped rather than rejected.
        return mappings.stream()
                .filter(Objects::nonNull)
                .map(mappingConfig -> convert(genericableId, type, mappingConfig))
                .collect(Collectors.toList());
    }

    private RestMapping convert(String genericableId, String type, Map<String, Object> mappingConfig) {
        RestMapping restMapping = new RestMapping();
        restMapping.setUri(ObjectUtils.cast(mappingConfig.get("uri")));
        restMapping.setGenericId(genericableId);
        restMapping.setMethod(HttpMethod.from(ObjectUtils.cast(mappingConfig.get("method"))));
        restMapping.setHttpType(type);
        List<Map<String, Object>> params = ObjectUtils.cast(mappingConfig.get("params"));
        // Without a "params" key the mapping's parameter list is left unset rather than set to an
        // empty list.
        if (params != null) {
            restMapping.setParamMappings(params.stream()
                    .filter(Objects::nonNull)
                    .map(converter::convert)
                    .collect(Collectors.toList()));
        }
        return restMapping;
    }
}
