/*
 * Feeds each loader an inline document and compares the RestMapping it builds field by field,
 * including its ParamMapping list. It then checks how each loader treats bad input: the YAML
 * loader throws, while the JSON loader drops invalid entries or returns nothing.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fitframework.serialization.json.jackson.JacksonSerializer;
import com.huawei.fitframework.serialization.yaml.snakeyaml.SnakeYamlSerializer;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;

/**
 * 为两种 REST 映射文件的格式提供测试：插件的 rest-mapping.yml 由 {@link YamlRestConfigLoader} 读取，本地 *.rests.json
 * 中每个值的 JSON 数组由 {@link JsonRestMappingLoader} 读取。
 */
class RestMappingLoaderTest {
    @Test
    void shouldLoadYamlMappingWithTypeAndParamsOrRejectMalformedParam() throws IOException {
        YamlRestConfigLoader loader = new YamlRestConfigLoader(new SnakeYamlSerializer());
        // rest.type becomes the mapping's http type, and the lowercase method get is read as GET.
        List<RestMapping> mappings = loader.load("genericables:\n"
                + "  - id: g1\n"
                + "    rest:\n"
                + "      type: download\n"
                + "      mappings:\n"
                + "        - uri: /files/{name}\n"
                + "          method: get\n"
                + "          params:\n"
                + "            - {param: \"$[0]\", from: PATH_PARAM, key: name}\n"
                + "            - {param: \"$[1].trace.id\", from: HEADER, key: X-Trace, default-value: none, "
                + "param-type: context}\n");
        RestMapping mapping = mappings.get(0);
        // A missing response template is read as an empty string.
        assertEquals(List.of("/files/{name}", HttpMethod.GET, "g1", "download", ""), List.of(mapping.getUri(),
                mapping.getMethod(), mapping.getGenericId(), mapping.getHttpType(), mapping.getResponseTemplate()));
        // A param of "$[0]" gives index 0 with an empty target key, and a missing param-type
        // defaults to PARAM.
        assertEquals(ParamMapping.builder().from(HttpParamType.PATH_PARAM).fromKey("name").toKey("").index(0)
                .to(ParamTypeEnum.PARAM).build(), mapping.getParamMappings().get(0));
        // "$[1].trace.id" splits into index 1 and target key trace.id; param-type context maps to
        // CONTEXT, and default-value is carried over.
        assertEquals(ParamMapping.builder().from(HttpParamType.HEADER).fromKey("X-Trace").toKey("trace.id").index(1)
                .defaultValue("none").to(ParamTypeEnum.CONTEXT).build(), mapping.getParamMappings().get(1));
        // A param not in the $[n] form makes the whole load fail with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> loader.load("genericables: [{id: g, rest: {mappings: "
                + "[{uri: /x, method: GET, params: [{param: \"0\", from: QUERY, key: q}]}]}}]"));
    }

    @Test
    void shouldLoadJsonMappingsByParamCodesAndSkipInvalidOnes() {
        JsonRestMappingLoader loader = new JsonRestMappingLoader(new JacksonSerializer());
        // Params arrive as numeric httpParamType codes. The second entry has restSwitch false, and
        // the third lacks responseTemplate and params.
        List<RestMapping> mappings = loader.load("["
                + "{\"uri\":\"/ping/{id}\",\"method\":\"GET\",\"genericId\":\"g2\",\"responseTemplate\":\"\","
                + "\"ruleId\":\"r\",\"paramMappings\":[{\"httpParamType\":7,\"configKey\":\"id\",\"key\":\"\"},"
                + "{\"httpParamType\":2,\"configKey\":\"q\",\"key\":\"query\",\"paramType\":\"context\","
                + "\"index\":3,\"defaultValue\":\"d\"}]},"
                + "{\"uri\":\"/off\",\"method\":\"GET\",\"genericId\":\"g3\",\"responseTemplate\":\"\","
                + "\"restSwitch\":false},"
                + "{\"uri\":\"/bare\",\"method\":\"GET\",\"genericId\":\"g4\"}]");
        // Only the first entry survives; the switched-off mapping and the bare one are both
        // skipped.
        assertEquals(1, mappings.size());
        RestMapping mapping = mappings.get(0);
        assertEquals(List.of("/ping/{id}", HttpMethod.GET, "g2", "r"),
                List.of(mapping.getUri(), mapping.getMethod(), mapping.getGenericId(), mapping.getRuleId()));
        // Code 7 reads as PATH_PARAM; when absent, the index defaults to 0 and the target to
        // PARAM.
        assertEquals(ParamMapping.builder().from(HttpParamType.PATH_PARAM).fromKey("id").toKey("").index(0)
                .to(ParamTypeEnum.PARAM).build(), mapping.getParamMappings().get(0));
        // Code 2 reads as QUERY, and the explicit index, paramType and defaultValue are kept.
        assertEquals(ParamMapping.builder().from(HttpParamType.QUERY).fromKey("q").toKey("query").index(3)
                .defaultValue("d").to(ParamTypeEnum.CONTEXT).build(), mapping.getParamMappings().get(1));
        // Unparseable text gives an empty list rather than an exception.
        assertTrue(loader.load("not json").isEmpty());
    }
}
