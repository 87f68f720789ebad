package com.huawei.fitframework.core.common.parameterization;

import java.util.List;
import java.util.Map;

/**
 * 表示解析后的带参数的字符串。
 */
public interface ParameterizedString {
    /**
     * 获取字符串中的参数，按出现的顺序排列。
     *
     * @return 表示参数列表的 {@link List}{@code <}{@link ResolvedParameter}{@code >}。
     */
    List<ResolvedParameter> getParameters();

    /**
     * 使用参数值格式化字符串，各参数被替换为对应值的字符串形式，转义的字符按字面输出。
     *
     * @param args 表示参数名到参数值的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @return 表示格式化后的字符串的 {@link String}。
     * @throws IllegalArgumentException 当某个参数没有对应的值时。
     */
    String format(Map<String, Object> args);
}
