package com.huawei.fit.plugin.gateway.utils;

import com.huawei.fit.plugin.gateway.constant.Constants;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URI 相关工具类。
 *
 */
public class UriUtils {
    /**
     * 判断字符串是否为路径占位符。
     *
     * @param uriFragment 表示待校验的 {@link String}。
     * @return 若该字符串是路径占位符，返回 {@code true}；否则，返回 {@code false}。
     */
    public static boolean isPathVariable(String uriFragment) {
        if (StringUtils.isBlank(uriFragment)) {
            return false;
        }
        Pattern pattern = Constants.Pattern.PATH_VARIABLE_PATTERN;
        return pattern.matcher(uriFragment).matches();
    }

    /**
     * 如果是占位符，提取占位符中的参数名称。
     * <p>如果不是占位符，那么返回 {@link Optional#empty()}。</p>
     *
     * @param uriFragment 表示待校验的 {@link String}。
     * @return 表示提取结果的 {@link Optional}{@code <}{@link String}{@code >}。
     */
    public static Optional<String> extractPathVariableName(String uriFragment) {
        if (StringUtils.isBlank(uriFragment)) {
            return Optional.empty();
        }
        Pattern pattern = Constants.Pattern.PATH_VARIABLE_PATTERN;
        Matcher matcher = pattern.matcher(uriFragment);
        if (!matcher.matches()) {
            return Optional.empty();
        }
        // PATH_VARIABLE_PATTERN must declare a named group "pathVariable", or group() throws.
        return Optional.of(matcher.group("pathVariable"));
    }
}
