package com.huawei.fitframework.core.common.parameterization;

/**
 * 表示字符串中解析出的参数。
 */
public interface ResolvedParameter {
    /**
     * 获取参数名。
     *
     * @return 表示参数名的 {@link String}。
     */
    String getName();

    /**
     * 获取参数在原始字符串中的位置，即其前缀第一个字符的下标。
     *
     * @return 表示位置的 {@code int}。
     */
    int getPosition();
}
