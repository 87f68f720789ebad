/*
 * Turns the comma-separated server.allowed.post-ext-list setting into the list of extensions whose
 * POST bodies may be parsed. The list is built once in the constructor and handed out read-only.
 */
package com.huawei.fit.plugin.gateway.config;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 表示默认的 Http 配置项的实现。
 *
 */
@Fitable
public class DefaultHttpConfig implements HttpConfig {
    private static final String EXTENSION_SEPARATOR = ",";

    private static final String EXTENSION_ALL = "*";

    private final List<String> extensionList;

    /**
     * 使用指定的允许解析 Post 请求体的扩展名构建。
     *
     * @param extensions 表示指定的允许解析 Post 请求体的扩展名的 {@link String}。
     */
    public DefaultHttpConfig(@Value("${server.allowed.post-ext-list}") final String extensions) {
        this.extensionList = getExtensionList(extensions);
    }

    private List<String> getExtensionList(String extensions) {
        // A blank or missing setting yields the single wildcard entry, but a value made only of
        // commas, such as ",,", is not blank and yields an empty list.
        if (StringUtils.isBlank(extensions)) {
            return Collections.singletonList(EXTENSION_ALL);
        }
        // Example: " json, xml ,," splits into " json", " xml ", "", "" and ends as ["json",
        // "xml"].
        return Stream.of(extensions.split(EXTENSION_SEPARATOR))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getAllowedPostExtensionList() {
        return Collections.unmodifiableList(this.extensionList);
    }
}
