/*
 * Parses one parameter-mapping entry from configuration into a ParamMapping. The "param" string
 * names the target argument as "$[index]", optionally followed by dotted keys. The converter
 * validates that string and splits it into an index and a key path. It copies the source location,
 * source key, default value and parameter type from the sibling entries, and an invalid param
 * string throws IllegalArgumentException.
 */
package com.huawei.fit.plugin.gateway.converter;

import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.ParamTypeEnum;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 参数映射解析器
 *
 */
public class ParamMappingConverter implements Converter<Map<String, Object>, ParamMapping> {
    private static final String PARAM = "param";

    /**
     * Group 1 is the argument index and group 2 holds the remaining key segments, so
     * "$[1].user.name" gives "1" and ".user.name".
     */
    private static final Pattern PATTERN = Pattern.compile("^\\$\\[(\\d+)]((\\.[^.]+)*)$");

    private static final String FROM = "from";

    private static final String KEY = "key";

    private static final String DEFAULT_VALUE = "default-value";

    private static final String DOT = ".";

    private static final String PARAM_TYPE = "param-type";

    private static final int MAX_PARAM_LENGTH = 1024;

    @Override
    public ParamMapping convert(Map<String, Object> paramConfig) {
        String param = ObjectUtils.cast(paramConfig.get(PARAM));
        Validation.isTrue(StringUtils.isNotBlank(param), () -> new IllegalArgumentException("Param is blank"));
        // The length check runs before matching, bounding the input given to the regular
        // expression.
        Validation.isTrue(param.length() <= MAX_PARAM_LENGTH, () -> new IllegalArgumentException(
                StringUtils.format("Param length exceed 1024, param: {0}", param)));
        Matcher matcher = PATTERN.matcher(param);
        Validation.isTrue(matcher.find(), () -> new IllegalArgumentException(
                StringUtils.format("Invalid rest mapping: {0}", param)));
        ParamMapping paramMapping = new ParamMapping();
        paramMapping.setFrom(HttpParamType.valueOf(ObjectUtils.cast(paramConfig.get(FROM))));
        paramMapping.setFromKey(ObjectUtils.cast(paramConfig.get(KEY)));
        paramMapping.setDefaultValue(ObjectUtils.cast(paramConfig.get(DEFAULT_VALUE)));
        // Digits beyond the int range make Integer.valueOf throw NumberFormatException.
        paramMapping.setIndex(Integer.valueOf(matcher.group(1)));
        paramMapping.setToKey(trimKey(matcher.group(2)));
        paramMapping.setTo(ParamTypeEnum.getOrDefault(ObjectUtils.cast(paramConfig.get(PARAM_TYPE))));
        return paramMapping;
    }

    private String trimKey(String rawKey) {
        // Group 2 is empty for a param without a key path, such as "$[0]", giving an empty key.
        // Otherwise the leading dot is dropped, so ".user.name" becomes "user.name".
        if (StringUtils.isBlank(rawKey)) {
            return "";
        } else if (rawKey.startsWith(DOT)) {
            return rawKey.replaceFirst(DOT, "");
        } else {
            return rawKey;
        }
    }
}
