/*
 * Workflow node that finds the REST mapping for the incoming request by its URI and HTTP method
 * and passes it on as restMapping.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the node to get rest-mapping by method and path
 */
public class MappingNode extends AbstractActivity {
    /**
     * The name of the feature.
     */
    public static final String NAME = "Rest Mapping";

    private final MappingRepository mappingRepository;

    /**
     * Constructor to create the mapping node with mapping repository;
     *
     * @param mappingRepository rest mapping repository
     */
    public MappingNode(MappingRepository mappingRepository) {
        this.mappingRepository = mappingRepository;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        String uri = request.getRequestURI();
        String httpMethod = request.getMethod();
        // HttpMethod.from converts the raw method string. If no mapping matches, an
        // IllegalStateException naming both values, e.g. [method=GET, uri=/a/b], is thrown and no
        // Output is built.
        RestMapping restMapping = this.mappingRepository.get(uri, HttpMethod.from(httpMethod))
                .orElseThrow(() -> new IllegalStateException(StringUtils.format(
                        "No rest mapping. [method={0}, uri={1}]",
                        httpMethod,
                        uri)));
        // Later nodes read the mapping under the restMapping key.
        return Output.builder().put("restMapping", restMapping).build();
    }

}
