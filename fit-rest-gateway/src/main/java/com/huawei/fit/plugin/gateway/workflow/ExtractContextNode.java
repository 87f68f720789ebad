/*
 * Builds the invocation context map from the request and from bodies extracted by earlier nodes. A
 * non-blank environment header adds the environment value together with the genericable id. Then
 * every parameter mapping classified as CONTEXT is parsed from an HttpContext and stored as a
 * string under its first key. The combined map is emitted as "context".
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.FitHttpHeader;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;
import com.huawei.fit.plugin.gateway.param.chain.ParamParserChain;
import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * 表示提取 Http 请求中的上下文信息的流程处理节点。
 *
 */
public class ExtractContextNode extends AbstractActivity {
    public static final String NAME = "Extract Context";
    private final HttpRequestExtractor extractor;
    private final JsonSerializer jsonSerializer;

    public ExtractContextNode(HttpRequestExtractor extractor, JsonSerializer jsonSerializer) {
        this.extractor = extractor;
        this.jsonSerializer = jsonSerializer;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        // systemHeader is dereferenced without a null check, so the input must supply it for the
        // lookup below.
        Map<String, String> systemHeaderMap = input.get("systemHeader", Map.class);

        //解析环境标
        Map<String, String> contextMap = new HashMap<>();
        String environment = systemHeaderMap.get(FitHttpHeader.ENVIRONMENT.getCode());
        // A blank environment adds neither entry, so FIT-ENVIRONMENT-GENERICABLE-ID only appears
        // alongside the environment value.
        if (StringUtils.isNotBlank(environment)){
            contextMap.put(FitHttpHeader.ENVIRONMENT.getCode(), environment);
            RestMapping restMapping = input.require("restMapping", RestMapping.class);
            String genericableId = restMapping.getGenericId();
            contextMap.put("FIT-ENVIRONMENT-GENERICABLE-ID", genericableId);
        }
        //解析上下文FitContextAttrs
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        String rawBody = input.get("httpRawBody", String.class);
        List<Part> parts = input.get("httpMultipartBody", List.class);
        Map<String, String> pathVariables = input.get("pathVariables", Map.class);
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        // Body fields are whatever earlier extraction nodes left in the input. For example,
        // httpBinaryBody comes from ExtractHttpBinaryBodyNode, and bodies that were never
        // extracted stay null.
        HttpContext context = HttpContext.builder()
                .request(request)
                .pathVariables(pathVariables)
                .parts(parts)
                .rawBody(rawBody)
                .binaryBody(input.get("httpBinaryBody", byte[].class))
                .build();
        List<ParamMapping> paramMappings = restMapping.getParamMappings();
        if (CollectionUtils.isNotEmpty(paramMappings)) {
            // putAll runs after the environment entries are added, so a context parameter whose
            // first key equals one of them overwrites it.
            contextMap.putAll(this.extractContext(paramMappings, context));
        }
        return Output.builder().put("context", contextMap).build();
    }

    private Map<String, String> extractContext(List<ParamMapping> paramMappings, HttpContext context) {
        Map<String, String> contextMap = new HashMap<>();
        ClassifiedParam.classifyParams(paramMappings)
            .stream()
            .filter(param -> param.getParamType() == ParamTypeEnum.CONTEXT)
            .forEach(param -> {
                Object result = ParamParserChain.doParse(param, context, this.extractor::extractParam);
                String value = convertToString(result);
                // Duplicate first keys are resolved by stream order: the last parsed parameter
                // wins.
                contextMap.put(param.getFirstKey(), value);
            });
        return contextMap;
    }

    private String convertToString(Object result) {
        // Strings are kept as they are, so abc stays abc rather than becoming a quoted JSON
        // string. Other objects are serialized to JSON, and a null result stays null in the map.
        return Optional.ofNullable(result).map(value -> {
            if (value instanceof String) {
                return (String) value;
            } else {
                return this.jsonSerializer.serialize(value);
            }
        }).orElse(null);
    }
}
