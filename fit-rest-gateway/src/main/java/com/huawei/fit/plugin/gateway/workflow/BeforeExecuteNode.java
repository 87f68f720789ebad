/*
 * Chooses which node runs next by writing a nextNodeName into the output. The genericable's
 * configured tags are checked first and take precedence. Only when neither download tag is present
 * does the mapping's httpType decide. The resulting names "Download" and "Execute" match the NAME
 * constants of DownloadNode and ExecuteNode, so the choice sends a call either to a file download
 * or to an ordinary invocation.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractConditionalNode;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示执行调用之前的流程处理节点。
 *
 */
@Slf4j
public class BeforeExecuteNode extends AbstractConditionalNode {
    public static final String NAME = "Before Execute";

    private final ConfigurationLoader configurationLoader;

    public BeforeExecuteNode(ConfigurationLoader configurationLoader) {this.configurationLoader = configurationLoader;}

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        // 根据服务标签判断是否需要进行文件流式输出还是纯数据输出
        Collection<String> genericableTags = this.configurationLoader.load()
                .genericable(restMapping.getGenericId())
                .map(GenericableConfiguration::tags)
                .orElseGet(Collections::emptyList);
        // A genericable with no configuration yields an empty tag list, so both flags are false
        // and routing falls through to the httpType checks.
        boolean isContainsFluentDownloadTag = genericableTags.contains("Streaming Download");
        boolean isContainsDownloadTag = genericableTags.contains("Download");
        // The two download tags are mutually exclusive: a genericable carrying both fails the
        // request rather than picking one of them.
        if (isContainsDownloadTag && isContainsFluentDownloadTag) {
            throw new IllegalStateException(StringUtils.format(
                    "The {0} and {1} tags cannot exist at the same time.",
                    "Download",
                    "Streaming Download"));
        }
        // Example: tags ["Download"] with httpType "fluentDownload" still routes to Download,
        // because tags are checked before httpType.
        if (isContainsDownloadTag) {
            log.debug("Execute download process");
            return Output.builder().put("nextNodeName", "Download").build();
        }
        if (isContainsFluentDownloadTag) {
            log.debug("Execute fluent download process");
            return Output.builder().put("nextNodeName", "Fluent Download").build();
        }

        // 如果没有 Tag，那么可以根据 HttpType 判断是否为文件流式传输
        String httpType = restMapping.getHttpType();
        if (StringUtils.isBlank(httpType)) {
            log.debug("Execute normal process");
            return Output.builder().put("nextNodeName", "Execute").build();
        }
        // Matching is exact and case-sensitive, so "Download" or any unrecognised httpType falls
        // through to the final Execute branch.
        if (Objects.equals(httpType, "download")) {
            log.debug("Execute download process");
            return Output.builder().put("nextNodeName", "Download").build();
        }
        if (Objects.equals(httpType, "fluentDownload")) {
            log.debug("Execute fluent download process");
            return Output.builder().put("nextNodeName", "Fluent Download").build();
        }

        log.debug("Execute normal process");
        return Output.builder().put("nextNodeName", "Execute").build();
    }
}
