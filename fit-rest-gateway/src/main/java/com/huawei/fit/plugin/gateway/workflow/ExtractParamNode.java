/*
 * Turns an HTTP request into the list of JSON-serialized arguments for the genericable named by
 * the RestMapping. It bundles the request with the path variables, raw body, multipart parts and
 * binary body published by earlier nodes into one HttpContext. Each mapping of type PARAM is then
 * resolved through ParamParserChain and stored at its declared index. The list, published as
 * "params", is read by FluentDownloadNode, which joins it into a JSON array string.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;
import com.huawei.fit.plugin.gateway.param.chain.ParamParserChain;
import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import lombok.extern.slf4j.Slf4j;

/**
 * 提取Fit服务接口参数节点
 */
@Slf4j
public class ExtractParamNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract Genericable Params";

    /**
     * Passed to ParamParserChain as the source used to read a parameter from the HttpContext.
     */
    private final HttpRequestExtractor extractor;
    /**
     * Serializes each resolved argument on its own, giving one JSON string per position.
     */
    private final JsonSerializer jsonSerializer;

    /**
     * 使用节点的入参提取器和序列化器构造 {@link ExtractParamNode} 对象。
     *
     * @param extractor 表示节点中入参提取器的 {@link HttpRequestExtractor}。
     * @param jsonSerializer 表示节点中json序列化器的 {@link JsonSerializer}。
     */
    public ExtractParamNode(HttpRequestExtractor extractor, JsonSerializer jsonSerializer) {
        this.extractor = extractor;
        this.jsonSerializer = jsonSerializer;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        log.debug("Prepare to extract params. [uri={}, method={}, genericable={}]", restMapping.getUri(),
                restMapping.getMethod().name(), restMapping.getGenericId());
        // These inputs are read with get rather than require because not every route produces a
        // body, parts or path variables.
        String rawBody = input.get("httpRawBody", String.class);
        List<Part> parts = input.get("httpMultipartBody", List.class);
        Map<String, String> pathVariables = input.get("pathVariables", Map.class);
        HttpContext context = HttpContext.builder()
                .request(request)
                .pathVariables(pathVariables)
                .parts(parts)
                .rawBody(rawBody)
                .binaryBody(input.get("httpBinaryBody", byte[].class))
                .build();
        List<ParamMapping> paramMappings = restMapping.getParamMappings();
        List<String> params;
        // A route without mappings gives an empty argument list and skips parsing entirely.
        if (CollectionUtils.isEmpty(paramMappings)) {
            params = Collections.emptyList();
        } else {
            paramMappings.forEach(paramMapping -> log.debug("param mapping info: {}", paramMapping.toString()));
            params = extractParams(paramMappings, context);
        }
        return Output.builder().put("params", params).build();
    }

    private List<String> extractParams(List<ParamMapping> paramMappings, HttpContext context) {
        List<ClassifiedParam> classifiedParams = ClassifiedParam.classifyParams(paramMappings);
        // Arrays.asList over a fixed-size array gives a list pre-filled with nulls that supports
        // set but not add, so every index must be below the computed size.
        List<Object> params = Arrays.asList(new Object[getParamSize(classifiedParams)]);
        // Only PARAM entries are parsed; entries of other types still count toward the list size
        // but leave their slot null, and that null is passed to the serializer.
        classifiedParams.stream()
                .filter(param -> param.getParamType() == ParamTypeEnum.PARAM)
                .forEach(param -> {
                    // The extractor's extractParam is handed to the chain as a method reference
                    // for resolving the value from the context.
                    Object value = ParamParserChain.doParse(param, context, this.extractor::extractParam);
                    log.debug("param is set. [index={}, value={}]", param.getIndex(), value);
                    // If two mappings share an index, the one processed later overwrites the
                    // earlier value.
                    params.set(param.getIndex(), value);
                });
        return params.stream().map(this.jsonSerializer::serialize).collect(Collectors.toList());
    }

    private int getParamSize(List<ClassifiedParam> classifiedParams) {
        if (CollectionUtils.isEmpty(classifiedParams)) {
            return 0;
        }
        // The size is the highest index plus one. For example, indices 0, 3 and 1 give 4, and slot
        // 2 stays null.
        return classifiedParams.stream().mapToInt(ClassifiedParam::getIndex).max().orElse(-1) + 1;
    }
}
