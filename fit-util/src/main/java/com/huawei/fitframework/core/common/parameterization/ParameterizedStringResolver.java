package com.huawei.fitframework.core.common.parameterization;

/**
 * 表示带参数的字符串的解析器。
 */
public interface ParameterizedStringResolver {
    /**
     * 解析字符串中的参数。
     *
     * @param originalString 表示待解析的字符串的 {@link String}。
     * @return 表示解析结果的 {@link ParameterizedString}。
     */
    ParameterizedString resolve(String originalString);
}
